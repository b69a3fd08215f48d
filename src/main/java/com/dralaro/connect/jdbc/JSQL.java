/*
 * Runs an interactive SQL console. main reads any leading -d, -p and -s flags, then host[:port],
 * user and password, opens a ConnectionImpl and loops over console input. Lines that do not start
 * with a backslash are joined until one ends with a semicolon, and \q or end of input closes the
 * connection. A statement starting with "upload" bulk-inserts a CSV file through one batched
 * prepared insert, and any other statement runs as a query, prepared or direct, printed by
 * outputResults. A failing statement prints its stack trace and the loop goes on.
 */
package com.dralaro.connect.jdbc;

import com.dralaro.connect.client.ConnectionProperties;
import com.dralaro.connect.client.XConnection;

import java.io.BufferedReader;
import java.io.Console;
import java.io.FileReader;
import java.io.PrintWriter;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class JSQL {
	/**
	 * Prints a header of column names, then one pipe-delimited line per row and a row count. JDBC
	 * columns are 1-based, hence iCol + 1, and the string concatenation prints SQL NULL as "null".
	 */
	private static void outputResults( ResultSet cursor, PrintWriter out ) throws Exception {
		for( int iCol = 0; iCol < cursor.getMetaData().getColumnCount(); iCol++ ) {
			String name = cursor.getMetaData().getColumnName( iCol + 1 );
			out.print( "| " );
			out.print( name );
			out.print( ' ' );
		}
		out.println( '|' );
		int rows = 0;
		while( cursor.next() ) {
			rows++;
			for( int iCol = 0; iCol < cursor.getMetaData().getColumnCount(); iCol++ ) {
				out.print( "| " );
				out.print( "" + cursor.getObject( iCol + 1 ) );
				out.print( ' ' );
			}
			out.println( '|' );
		}
		out.println( "Fetched " + rows + " rows." );
		out.println();
	}

	/**
	 * The statement text is prepared with no parameters and run at once. The nested
	 * try-with-resources closes the cursor before the statement.
	 */
	private static void prepareAndExecute( Connection conn, PrintWriter out, String sql  ) throws Exception  {
		try (PreparedStatement stmt = conn.prepareStatement( sql )) {
			try (ResultSet cursor = stmt.executeQuery()) {
				outputResults( cursor, out );
			}
		}
	}

	/**
	 * Gives the same output as prepareAndExecute but sends the text through a plain Statement.
	 */
	private static void executeDirect( Connection conn, PrintWriter out, String sql  ) throws Exception  {
		try (Statement stmt = conn.createStatement()) {
			try (ResultSet cursor = stmt.executeQuery( sql )) {
				outputResults( cursor, out );
			}
		}
	}

	/**
	 * args is the upload command split on spaces: args[1] is the table, args[2] the CSV path and
	 * the optional args[3] the batch size (default 5000). For example, "upload t data.csv 1000"
	 * gives table t with a batch size of 1000. Fewer than three tokens throws, and main's loop
	 * reports it.
	 */
	private static void upload( Connection conn, PrintWriter out, String[] args ) throws Exception {
		String tableName = args[1];
		String fileName = args[2];
		int batchSize = args.length >= 4 ? Integer.valueOf( args[3] ) : 5000;

		// Parse CSV file
		Path path = Paths.get( fileName ).normalize();

		out.println( "Opening file: " + path.toString() );

		try (BufferedReader br = new BufferedReader( new FileReader( path.toFile() ), 262144 )) {
			// Header row holds the column names
			String line = br.readLine();
			// The header's names go into the insert text as written. An empty file makes line
			// null, so split gives zero columns.
			String[] splits = split( line, ",", '"' );

			// Build PreparedStatement
			StringBuilder sql = new StringBuilder( 1024 );
			int columnCount = splits.length;
			sql.append( "insert into " ).append( tableName ).append( " (" );
			for( int i = 0; i < splits.length; i++ ) {
				if( i > 0 ) { sql.append( ", " ); }
				sql.append( splits[i] );
			}
			sql.append( ") values (" );
			for( int i = 0; i < splits.length; i++ ) {
				if( i > 0 ) { sql.append( ", " ); }
				sql.append( "?" );
			}
			sql.append( ")" );

			out.println( "Preparing: " + sql );
			long lStart = System.currentTimeMillis();
			int rows = 0;
			try (PreparedStatement stmt = conn.prepareStatement( sql.toString() )) {
				// Execute/Insert
				while( (line = br.readLine()) != null ) {
					rows++;
					splits = split( line, ",", '"' );
					// Every data line must split into exactly as many fields as the header, or the
					// upload stops at that line.
					if( splits.length != columnCount ) {
						throw new IllegalArgumentException( "Line does not contain the same column count as the header row." );
					}
					for( int i = 0; i < splits.length; i++ ) {
						String value = splits[i];
						// An empty value is inserted as NULL.
						if( value != null && value.length() == 0 ) {
							value = null;
						}
						stmt.setString( i + 1, value );
					}
					stmt.addBatch();
					// Batches run every batchSize rows, so with 5000 they run at rows 5000, 10000
					// and so on. The remainder runs in the final executeBatch after the loop. A
					// batch size of 0 makes this modulo throw ArithmeticException.
					if( rows % batchSize == 0 ) {
						stmt.executeBatch();
						stmt.clearParameters();
					}
				}
				stmt.executeBatch();
			} finally {
				out.println( "Rows: " + rows );
				// The rate divides by whole elapsed seconds, clamped to at least 1. For example,
				// 12000 rows in 2500 ms gives 2 s and 6000 rows per second. The finally block
				// prints these even when the upload fails.
				out.println( "Rows per second: " + ( rows / Math.max( 1L, ( System.currentTimeMillis() - lStart ) / 1000 ) ) );
			}
		}
	}

	/**
	 * Splits on the first character of separator and trims each field, with separators inside
	 * quotes kept as text. For example, a, "b,c" ,d gives a, b,c and d. The text " b,c " is
	 * collected and trimmed when the second comma arrives. A field is always added at the end, so
	 * "a," gives "a" and "". A carriage return or newline stops parsing.
	 */
	private static String[] split( String line, String separator, Character quote ) {
		if( line == null || line.length() <= 0 ) {
			return new String[0];
		}
		List<String> splits = new ArrayList<String>();
		StringBuilder sb = new StringBuilder();
		splits.clear();
		sb.setLength( 0 );
		int index = 0;
		boolean insideQuote = false;
		int lineLength = line.length();
		char separatorChar = separator.charAt( 0 );
		while( index < lineLength ) {
			char ch = line.charAt( index );
			// A backslash copies the following character literally, even a separator or quote; one
			// that ends the line is dropped.
			if( ch == '\\' ) {
				// Move forward and add the next character
				index++;
				if( index < lineLength ) { sb.append( line.charAt( index ) ); }
				index++;
			} else if( ch == separatorChar ) {
				if( insideQuote ) {
					sb.append( ch );
				} else {
					splits.add( sb.toString().trim() );
					sb.setLength( 0 );
				}
				index++;
			} else if( ch == '\r' || ch == '\n' ) {
				break;
			} else if( quote != null && ch == quote ) {
				if( insideQuote ) {
					int next = index + 1;
					// Inside quotes, a quote followed by a double-quote character appends one
					// character and skips both. Any other closing quote just ends the quoted run.
					if( insideQuote && next < lineLength && line.charAt( next ) == '\"' ) {
						sb.append( ch );
						index++;
					} else {
						insideQuote = false;
					}
				} else {
					insideQuote = true;
				}
				index++;
			} else {
				sb.append( ch );
				index++;
			}
		}
		splits.add( sb.toString().trim() );
		return splits.toArray( new String[splits.size()] );
	}

	private static void printUsage() {
		System.out.println( "usage: jsql [OPTIONS] <hostname>[:port] <username> <password>" );
		System.out.println( "\thostname is the server (and optional port) to connect to" );
		System.out.println( "\tusername is the username to connect with" );
		System.out.println( "\tpassword is the password to connect with" );
		System.out.println();
		System.out.println( "OPTIONS:" );
		System.out.println( "\t-p causes JSQL to use prepared statements for SQL execution" );
		System.out.println( "\t-d causes JSQL to use \"execute direct\" for SQL execution" );
		System.out.println( "\t-s causes JSQL to use HTTPS instead of HTTP" );
	}

	public static void main( String... args ) {
		Console console = System.console();
		if( console == null ) {
			System.out.println( "ERROR: No console found." );
			return;
		}

		PrintWriter consoleOutput = console.writer();

		boolean useExecuteDirect = false;
		boolean useSSL = false;
		int i = 0;
		// Flags count only before the first non-flag argument. -d and -p override each other, so
		// the last one wins.
		for( i = 0; i < args.length; i++ ) {
			if( "-d".equals( args[i] ) ) {
				useExecuteDirect = true;
			} else if( "-p".equals( args[i] ) ) {
				useExecuteDirect = false;
			} else if( "-s".equals( args[i] ) ) {
				useSSL = true;
			} else {
				break;
			}
		}

		// Exactly three positional arguments must follow the flags.
		if( args.length - i != 3 ) {
			printUsage();
			return;
		}

		String hostname = args[i];
		int port = XConnection.DEFAULT_PORT;
		// For example, "db:9000" gives hostname db and port 9000. A non-numeric port throws here,
		// outside any try.
		int idx = hostname.indexOf( ':' );
		if( idx != -1 ) {
			port = Integer.parseInt( hostname.substring( idx + 1 ) );
			hostname = hostname.substring( 0, idx );
		}
		String username = args[i + 1];
		String password = args[i + 2];
		if( useExecuteDirect ) {
			consoleOutput.println( "Using \"execute direct\" for executing SQL." );
		} else {
			consoleOutput.println( "Using prepared statements for executing SQL." );
		}
		consoleOutput.println();

		Connection conn;
		try
		{
			consoleOutput.println( "Opening Connect session..." );

			// Get a connection to the server
			ConnectionProperties connectProps = new ConnectionProperties();
			connectProps.put( "hostname", hostname );
			connectProps.put( "port", Integer.toString( port ) );
			connectProps.put( "user", username );
			connectProps.put( "password", password );
			connectProps.put( "useSSL", Boolean.toString( useSSL ) );
			conn = new ConnectionImpl( new Driver(), connectProps.getProperties() );
		} catch( Exception e ) {
			consoleOutput.println( "Failed to establish a session.  Reason:\n" );
			e.printStackTrace( consoleOutput );
			return;
		}
		consoleOutput.println( "Opened new Connect session." );
		consoleOutput.println( "Type \\q to exit JSQL.\n" );

		// Loop until '\q' encountered
		while(true) {
			// Only the exact text \q quits. Any other line starting with a backslash is sent on as
			// a single-line statement.
			String sql = console.readLine( "\njsql> " );
			// The end of the input quits as \q does.
			sql = sql == null ? "\\q" : sql.trim();
			if( !sql.startsWith( "\\" ) ) {
				// Continuation lines are joined with a single space until the text ends with a
				// semicolon.
				while(!sql.endsWith( ";" )) {
					String nextLine = console.readLine( "    > " );
					// The end of the input drops the unfinished statement and quits.
					if( nextLine == null ) {
						sql = "\\q";
						break;
					}
					nextLine = nextLine.trim();
					sql += ' ' + nextLine;
				}
			}

			if( sql.equals( "\\q" ) ) {
				try {
					consoleOutput.println( "Closing Connect session." );
					conn.close();
				} catch( Exception e ) {
					consoleOutput.println( " * Error on session-close.  Did the session expire?" );
				}
				return;
			}
			try {
				if( sql.startsWith( "upload" ) ) {
					// The trailing semicolon is dropped so the last token is a clean file name or
					// batch size. StringUtils.split treats runs of spaces as one separator.
					if( sql.endsWith( ";" ) ) {
						sql = sql.substring( 0, sql.length() - 1 );
					}
					String[] splits = StringUtils.split( sql, ' ' );
					upload( conn, consoleOutput, splits );
				} else {
					if( useExecuteDirect ) {
						executeDirect( conn, consoleOutput, sql );
					} else {
						prepareAndExecute( conn, consoleOutput, sql );
					}
				}
			} catch( Exception e ) {
				consoleOutput.println( "Error during statement execution:\n" );
				e.printStackTrace( consoleOutput );
				consoleOutput.println();
			}
		}
	}
}
