/*
 * Sends one month's expenses to a report web service on a background thread, then shows an alert
 * on the export form. start runs this object on a new thread, run calls send, and send posts a
 * header line of pipe-separated fields, then one line for each stored transaction of the month,
 * then passes the reply to readResponse. errorMessage is shared between these steps: readResponse
 * or the catch in send sets it, and the alert in send's finally block shows it.
 */
package org.braviNix.j2me.moneymanager.view;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Date;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.AlertType;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import org.braviNix.j2me.MoneyManager;
import org.braviNix.j2me.moneymanager.dao.ExpenseComparator;
import org.braviNix.j2me.moneymanager.dao.ExpenseFilter;
import org.braviNix.j2me.util.AmountFormatter;
import org.braviNix.j2me.util.DateFormatter;

final class ReportSender implements Runnable {
  private MoneyManager app;
  private ExportForm returnScreen;
  private Date date;
  private String address;
  private String reportFormat;
  private String errorMessage = null; 
  
  public ReportSender( MoneyManager app, ExportForm returnScreen, Date date, String address, String reportFormat ) {
    this.app = app;
    this.returnScreen = returnScreen;
    this.date = date;
    this.address = address;
    this.reportFormat = reportFormat;
  }
  
  public final void run() {
    try {
      send();
    } catch( Exception ex ) {
      String className = getClass().getName();
      System.err.println( className + ".run(): " + ex.getMessage() );
    }
  }
  
  /**
   * Returns at once; the network and record store work all happen on the new thread, not on the
   * caller's thread.
   */
  public final void start() {
    try {
      Thread thread = new Thread( this );
      thread.start();
    } catch( Exception ex ) {
      String className = getClass().getName();
      System.err.println( className + ".start(): " + ex.getMessage() );
    }
  }
  
  private void send() {
    HttpConnection c = null;
    OutputStream os = null;
    InputStream is = null;
    boolean success = false;
    // Sent as the first field of the header line.
    String version = "2";
    
    try {
      c = (HttpConnection)Connector.open( "https://reports.example/moneyManagerReport.aspx" );
      c.setRequestMethod("POST");
      c.setRequestProperty("User-Agent", System.getProperty( "microedition.platform" ));
      c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
      os = c.openOutputStream();
      
      // The header fields are version, formatted date, address, report format, then five device
      // properties, and the last one ends the line.
      os.write( escapeField( version ).getBytes() );
      os.write( ( "|" + escapeField( DateFormatter.format( date ) ) ).getBytes() );
      os.write( ( "|" + escapeField( address ) ).getBytes() );
      os.write( ( "|" + escapeField( reportFormat ) ).getBytes() );
      os.write( ( "|" + escapeField( System.getProperty( "microedition.platform" ) ) ).getBytes() );
      os.write( ( "|" + escapeField( System.getProperty( "microedition.encoding" ) ) ).getBytes() );
      os.write( ( "|" + escapeField( System.getProperty( "microedition.configuration" ) ) ).getBytes() );
      os.write( ( "|" + escapeField( System.getProperty( "microedition.profiles" ) ) ).getBytes() );
      os.write( ( "|" + escapeField( System.getProperty( "microedition.locale" ) ) + "\n" ).getBytes() );
      
      // If this throws, the response is never read, success stays false and the error alert shows
      // the exception text.
      writeExpenses( os );
      
      os.flush();
      
      is = c.openInputStream();
      success = readResponse( c, is );
      
    } catch ( Exception ex ) {
      String className = this.getClass().getName();
      System.err.println( className + ".send(): " + ex.getMessage() );
      errorMessage = ex.toString();
    } finally {
      try {
        if( os != null ) os.close();
        if( is != null ) is.close();
        if( c != null ) c.close();
      } catch( Exception ex ) {}
      // The alert is always shown, after the connection is closed, whether the send worked or not.
      if( success ) {
        returnScreen.showAlert( app.getStrings().getString( 70 ), true, returnScreen, AlertType.CONFIRMATION );
      } else {
        returnScreen.showAlert( app.getStrings().getString( 71 ) + "\n" + errorMessage, true, returnScreen, AlertType.ERROR );
      }
    }
  }
  
  /**
   * Lists the transaction store records whose time falls in the month and year of date, in the
   * order the comparator gives. Each record holds a long time, a long amount and two UTF strings,
   * and is written out as one line: date|category|description|amount.
   */
  private void writeExpenses( OutputStream os ) throws Exception {
    DataInputStream dis = null;
    ExpenseComparator expenseComparator = new ExpenseComparator();
    ExpenseFilter expenseFilter = null;
    RecordStore recordStore = null;
    
    try {
      final String TRANSACTION_STORE = "8_MoneyManager_Spesa";
      RecordEnumeration re = null;
      
      Calendar calendar = Calendar.getInstance();
      calendar.setTime( date );
      
      expenseFilter = new ExpenseFilter( calendar );
      
      recordStore = RecordStore.openRecordStore( TRANSACTION_STORE, true );

      re = recordStore.enumerateRecords( expenseFilter, expenseComparator, false );
      re.reset();
      
      int id = -1;
      // Starts as a 100-byte buffer that is reused for each record; it is replaced by a larger one
      // when a record does not fit, and never shrinks.
      byte[] recordData = new byte[100];
      ByteArrayInputStream bais = new ByteArrayInputStream( recordData );
      dis = new DataInputStream( bais );
      long eventTime;
      long amount;
      
      if( re.numRecords() > 0 ) {
        while ( re.hasNextElement() ) {
          // Moves the reused stream back to the start of the buffer, so each record is read from
          // its first byte.
          bais.reset();
          id = re.nextRecordId();
          // a longer record gets a buffer of its size
          if( recordStore.getRecordSize( id ) > recordData.length ) {
            recordData = new byte[recordStore.getRecordSize( id )];
            bais = new ByteArrayInputStream( recordData );
            dis = new DataInputStream( bais );
          }
          recordStore.getRecord( id, recordData, 0 );
          eventTime = dis.readLong();
          String strDate = DateFormatter.format( new Date( eventTime ) );
          amount = dis.readLong();
          String strAmount = AmountFormatter.format( amount, 2 );
          String category = dis.readUTF();
          String description = dis.readUTF();
          String s = escapeField( strDate ) + "|" + escapeField( category ) + "|" + escapeField( description ) + "|" + escapeField( strAmount ) + "\n";
          os.write( s.getBytes() );
        }
      }
      
      bais.close();
      dis.close();
    } catch( Exception ex ) {
      String className = getClass().getName();
      System.err.println( className + ".writeExpenses(): " + ex.getMessage() );
      // the report would miss transactions: it is not sent
      throw ex;
    } finally {
      // The store, filter and comparator are closed on both success and failure.
      if( recordStore != null ) recordStore.closeRecordStore();
      if( expenseFilter != null ) expenseFilter.close();
      expenseComparator.close();
    }
  }
  
  /**
   * Returns true only for HTTP 200 with a body that, once trimmed, is exactly "OK". Otherwise
   * errorMessage becomes empty, or takes the server's status message when the status is not 200.
   * Any exception gives false.
   */
  private boolean readResponse( HttpConnection c, InputStream is ) {
    errorMessage = "";
    boolean success = false;
    byte[] bytes = null;
    
    try {
      int responseCode = c.getResponseCode();
      
      if( responseCode == HttpConnection.HTTP_OK ) {
        
        int contentLength = (int) c.getLength();
        String responseContent = null;
        
        // A length of -1 means the server sent no length, so the body is read one byte at a time
        // until the stream ends.
        if( contentLength != -1 ) {
          bytes = new byte[contentLength];
          new DataInputStream( is ).readFully( bytes );
          responseContent = new String( bytes );
        } else { 
          ByteArrayOutputStream baos = new ByteArrayOutputStream();
          int ch;
          
          while ( (ch = is.read()) != -1 ) {
            baos.write( ch );
          }
          
          responseContent = new String( baos.toByteArray() );
          baos.close();
        }
        
        if( responseContent.trim().equals( "OK" ) ) {
          success = true;
        } else {
          errorMessage = "";
          success = false;
        }
      } else {
        errorMessage = new String( c.getResponseMessage() );
        success = false;
      }
    } catch( Exception ex ) {} 
    
    return success;
  }
  
  /**
   * Replaces each '|' with '~' so a value cannot add separators, e.g. "rent|gas" is sent as
   * "rent~gas". A null value makes replace throw; the catch returns null, and the caller's string
   * concatenation then writes the text "null".
   */
  private String escapeField( String s ) {
    String escapedData = s;
    try {
      escapedData = escapedData.replace( '|', '~' );
    } catch ( Exception ex ) {}
    return escapedData;
  }
}
