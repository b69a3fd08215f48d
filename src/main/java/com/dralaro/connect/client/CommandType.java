/*
 * Assigns integer codes to statement kinds in separate numeric ranges (1–4, 101–103, 1001–1015,
 * 2000 and 3000) and classifies a code through static predicates. Any int may be passed, and codes
 * not in the table simply yield false.
 */
package com.dralaro.connect.client;

public class CommandType
{
    // Dralaro base types.
    public static final int UNKNOWN = 0;
    public static final int SELECT = 1;
    public static final int INSERT = 2;
    public static final int UPDATE = 3;
    public static final int DELETE = 4;

    // Marlin types.
    public static final int CALL = 101;
    public static final int TABLE = 102;
    public static final int VALUES = 103;

    // Crush types.
    public static final int CREATE = 1001;
    public static final int ALTER = 1002;
    public static final int DROP = 1003;
    public static final int CLONE = 1004;
    public static final int DESCRIBE = 1005;
    public static final int SHOW = 1006;
    public static final int SET = 1007;
    public static final int UNSET = 1008;
    public static final int EVAL = 1009;
    public static final int INVOKE = 1010;
    public static final int SEND = 1011;
    public static final int PROVISION = 1012;
    public static final int SUSPEND = 1013;
    public static final int DEPLOY = 1014;
    public static final int ROLLBACK = 1015;

    // Incent types.
    public static final int INCENT = 2000;

    // DeltaNU types.
    public static final int DELTANU = 3000;

    /**
     * Returns true only for the seven codes SELECT, CALL, TABLE, VALUES, EVAL, SHOW and DESCRIBE.
     * Every other code falls to default and returns false, including UNKNOWN and values outside
     * every range.
     */
    public static boolean isQuery(int commandType) {
        switch (commandType) {
        case SELECT:
        case CALL:
        case TABLE:
        case VALUES:
        case EVAL:
        case SHOW:
        case DESCRIBE:
            return true;

        default:
            return false;
        }
    }

    /**
     * Each of these predicates matches exactly one code, so none of INSERT, UPDATE or DELETE is
     * ever reported as a query.
     */
    public static boolean isInsert(int commandType) {
        return commandType == INSERT;
    }

    public static boolean isUpdate(int commandType) {
        return commandType == UPDATE;
    }

    public static boolean isDelete(int commandType) {
        return commandType == DELETE;
    }

}
