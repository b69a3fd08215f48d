/*
 * Each per-parameter answer first checks the owning statement and the index through
 * verifyParameter, then returns a fixed value; only getParameterCount reads real data, from the
 * underlying Dralaro statement. The statement is held by reference, so every call repeats the open
 * check against its current state.
 */
package com.dralaro.connect.jdbc;

import java.sql.ParameterMetaData;
import java.sql.SQLException;
import java.sql.Types;

/**
 * Parameter metadata for a prepared statement. The server reports only how many positional
 * parameters there are, so the per-parameter answers are JDBC's "unknown" ones, and every
 * parameter is an IN parameter.
 */
class ParameterMetaDataImpl implements ParameterMetaData
{
    private PreparedStatementImpl stmt;

    public ParameterMetaDataImpl(PreparedStatementImpl stmt)
    {
        this.stmt = stmt;
    }

    /**
     * The open check runs before the index check, so a failure of the first takes precedence over
     * a failure of the second.
     */
    private void verifyParameter(int param) throws SQLException
    {
        stmt.verifyIsOpen();
        stmt.verifyParameterIndex(param);
    }

    @Override
    public int getParameterCount() throws SQLException
    {
        // Only the open check applies, since there is no index; the count is the positional
        // parameter count of the underlying Dralaro statement.
        stmt.verifyIsOpen();
        return stmt.getDralaroStatement().getPositionalParameterCount();
    }

    @Override
    public int isNullable(int param) throws SQLException
    {
        verifyParameter(param);
        return ParameterMetaData.parameterNullableUnknown;
    }

    @Override
    public boolean isSigned(int param) throws SQLException
    {
        verifyParameter(param);
        return false;
    }

    @Override
    public int getPrecision(int param) throws SQLException
    {
        verifyParameter(param);
        return 0;
    }

    @Override
    public int getScale(int param) throws SQLException
    {
        verifyParameter(param);
        return 0;
    }

    @Override
    public int getParameterType(int param) throws SQLException
    {
        verifyParameter(param);
        // Types.OTHER pairs with the null type name and the Object class name below: no SQL type
        // is known for any parameter.
        return Types.OTHER;
    }

    @Override
    public String getParameterTypeName(int param) throws SQLException
    {
        verifyParameter(param);
        return null;
    }

    @Override
    public String getParameterClassName(int param) throws SQLException
    {
        verifyParameter(param);
        return Object.class.getName();
    }

    @Override
    public int getParameterMode(int param) throws SQLException
    {
        verifyParameter(param);
        return ParameterMetaData.parameterModeIn;
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException
    {
        // Same rule as in the metadata class: only types this object is an instance of, such as
        // ParameterMetaData, unwrap to it.
        if (iface.isAssignableFrom(getClass())) {
            return iface.cast(this);
        }
        throw new SQLException("Cannot unwrap to " + iface.getName());
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException
    {
        return iface.isAssignableFrom(getClass());
    }
}
