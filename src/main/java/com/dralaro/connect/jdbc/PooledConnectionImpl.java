/*
 * Presents one physical ConnectionImpl as a javax.sql.PooledConnection. getConnection returns a
 * ConnectionWrapper bound to this object, and only the newest wrapper is kept open. originalConn
 * doubles as the open flag: close closes the current wrapper, then the physical connection, then
 * sets originalConn to null, which makes later getConnection calls throw and later close calls
 * return. fireConnectionClosed and fireConnectionErrorOccurred notify every registered connection
 * listener in the order they were added. Statement listeners are stored and removed, but nothing
 * here notifies them.
 */
package com.dralaro.connect.jdbc;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;
import javax.sql.StatementEventListener;

class PooledConnectionImpl implements PooledConnection {
	private ArrayList<ConnectionEventListener> connectionEventListeners;
	private ArrayList<StatementEventListener> statementEventListeners;
	private Logger logger;

	/**
	 * The physical connection, or null after close.
	 */
	private ConnectionImpl originalConn;

	/**
	 * The handle last returned by getConnection, or null.
	 */
	private ConnectionWrapper currentConn;

	public PooledConnectionImpl( ConnectionImpl conn ) {
		if( conn == null ) {
			throw new IllegalArgumentException( "conn cannot be null" );
		}

		this.connectionEventListeners = new ArrayList<>();
		this.statementEventListeners = new ArrayList<>();
		this.originalConn = conn;
		this.logger = conn.getLogger( this.getClass().getName() );
	}

	ConnectionImpl getOriginalConnection() {
		return this.originalConn;
	}

	// ---------------------------------------------------------------------
	// javax.sql.PooledConnection implementation
	// ---------------------------------------------------------------------

	@Override
	public Connection getConnection() throws SQLException {
		if( originalConn == null ) {
			throw new SQLException( "PooledConnection is closed" );
		}

		if( currentConn != null ) {
			// If there is an open Connection open on this PooledConnection,
			// close it.
			if( logger.isLoggable( Level.FINE ) ) {
				logger.fine( "There is already a wrapped-connection; closing it" );
			}
			// The previous wrapper is closed before a new one is made, so at most one handle per
			// pooled connection is open.
			currentConn.close( false );
			currentConn = null;
		}

		currentConn = new ConnectionWrapper( this );
		return currentConn;
	}

	@Override
	public void close() throws SQLException {
		if( originalConn == null ) {
			// Double-close of physical Connection isn't a problem
			return;
		}

		if( currentConn != null ) {
			// The logical handle is closed before the physical connection under it.
			currentConn.close();
			currentConn = null;
		}

		originalConn.close();
		originalConn = null;
	}

	@Override
	public void addConnectionEventListener( ConnectionEventListener listener ) {
		// Duplicates are allowed, and each one is notified separately.
		connectionEventListeners.add( listener );
	}

	@Override
	public void removeConnectionEventListener( ConnectionEventListener listener ) {
		// Only the first entry identical to listener is removed, so a listener added twice needs
		// two removals.
		for( Iterator<ConnectionEventListener> iter = connectionEventListeners.iterator(); iter.hasNext(); ) {
			ConnectionEventListener elem = iter.next();
			// Removes by identity, not by equals()
			if( elem == listener ) {
				iter.remove();
				return;
			}
		}
	}

	void fireConnectionClosed( ConnectionEvent event ) {
		// A listener that adds or removes listeners during this loop would make the ArrayList
		// iterator throw ConcurrentModificationException.
		for( ConnectionEventListener listener : connectionEventListeners ) {
			listener.connectionClosed( event );
		}
	}

	void fireConnectionErrorOccurred( ConnectionEvent event ) {
		for( ConnectionEventListener listener : connectionEventListeners ) {
			listener.connectionErrorOccurred( event );
		}
	}

	@Override
	public void addStatementEventListener( StatementEventListener listener ) {
		statementEventListeners.add( listener );
	}

	@Override
	public void removeStatementEventListener( StatementEventListener listener ) {
		for( Iterator<StatementEventListener> iter = statementEventListeners.iterator(); iter.hasNext(); ) {
			StatementEventListener elem = iter.next();
			// Removes by identity, not by equals()
			if( elem == listener ) {
				iter.remove();
				return;
			}
		}
	}
}
