/*
 * Loads the JDBC driver class by name, opens a connection through DriverManager, and prints a name
 * for each column that database metadata reports in schema "delta" for tables matching
 * "forms_salesteam%". Any exception is printed, and the connection is closed in the finally block.
 */
package com.dralaro.connect.client;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;

public class XTestMain {

    public static void main(String[] args) throws Exception{

        Connection conn = null;
        String username= "user@example.com";
        String password = "YOUR_PASSWORD";
        
        String jdbcUrl = "jdbc:dralaro://api.connect.example:443/api?useSSL=true&consumer=YOUR_CONSUMER&clientid=YOUR_CLIENT_ID&logging=ALL";
        
        try {
            // Register driver
            Class.forName("com.dralaro.connect.jdbc.Driver");
            conn = DriverManager.getConnection(jdbcUrl, username, password);
            conn.createStatement();
           
            DatabaseMetaData dbMetadata = conn.getMetaData();
            
           // A null catalog means the catalog isn't used to narrow the search, and the % in the
           // table pattern matches any suffix.
           ResultSet r1=dbMetadata.getColumns(null, "delta", "forms_salesteam%", null);
             
             while(r1.next()){
                 // Column 3 of a getColumns row is TABLE_NAME, so a table's name prints once for
                 // each of its columns.
                 System.out.println("Name:"+r1.getString(3)); 
             }
             r1.close();

        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            //Close connection
          if (conn != null) conn.close();
        }
     
    }
}
