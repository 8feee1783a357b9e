/*
 * Tracks app sessions over HTTP. A start event sends device and app properties and an end event
 * sends how long the session lasted. A record store named from propId and the app name keeps the
 * analytic id in record 1 and the last session length in record 2 between runs. sendTracking
 * builds the URL and raises requestPending; each instance's own thread, started on its first send,
 * makes the request, follows redirects and saves the id header from start replies. After that it
 * re-saves the session length every 30 s. Static fields carry state across instances, so
 * showAtStart must run before showAtEnd.
 */
package hello;

import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class VservAgent implements Runnable {
  /**
   * Holds only propId, read from the application property of that name.
   */
  private Hashtable params = new Hashtable();
  private Thread  thread;
  private long loopStart;

  private long loopEnd;
  private long loopElapsed;
  /**
   * Set true by the constructor unless an end event already fired; nothing in this class sets it
   * false, so run loops on.
   */
  private boolean  running        = false;
  private String event = "";
  /**
   * "0" until it is loaded from record 1 or from a response header; a value that parses above zero
   * is the only case in which uId carries a value.
   */
  private static String analyticId = "0";
  private RecordStore rs = null;
  /**
   * Stays empty until a start event builds "propId_name"; it names the record store.
   */
  private static String rsname = "";
  public MIDlet midlet;

  /**
   * Set by the first showAtEnd. After that, the constructor returns early (midlet null, running
   * false) and showAtEnd does nothing.
   */
  public static boolean isInstanceAlreadyRunning;
  /**
   * Zero means no start event has been sent in this VM yet.
   */
  private static long  adStartTime      = 0;      
  private long  adDisplayTime   = 0;
  private String  trackingUrl      = "";
  private boolean  requestPending   = false;
  /**
   * True once a request finishes, whether it succeeded or failed; from then on each run thread
   * re-saves the session length every 30000 ms.
   */
  private static boolean  sessionflushed = false;
  private long lastFlush;

  public VservAgent(MIDlet midlet) {

    try {
    	
      if (VservAgent.isInstanceAlreadyRunning){
        return;
      }
     this.midlet = midlet;
      
      if(this.midlet.getAppProperty("propId")!=null){
    	params.put("propId", this.midlet.getAppProperty("propId").toString()); 
      }
      
      this.running = true;
    }
    catch (Exception ex) {
    	
    }
  }

  public void showAtStart() {
	  if (VservAgent.adStartTime == 0) {
		  VservAgent.adStartTime = System.currentTimeMillis();
		  event = "start";
		  try {
			  this.sendTracking();
		  }
		  catch (Exception ex) {
			  ex.printStackTrace();
		  }
	  }
	  else
		  VservAgent.adStartTime = System.currentTimeMillis();
  }

  public void showAtEnd() {
	  if (VservAgent.isInstanceAlreadyRunning){
		  return;
	  }
	  event ="end";
      // Cleared so the other agents' threads skip their periodic saves until this end request
      // finishes.
      sessionflushed = false;
      saveSession();
	  VservAgent.isInstanceAlreadyRunning = true;
	  try{
		  this.sendTracking();	
	  }catch(Exception ex){
		 
	  }
  }
  
  private void saveSession(){
	  // Example: a start at 1,000,000 ms and an end at 1,045,000 ms give 45000, written as "45000"
	  // into record 2.
	  this.adDisplayTime = System.currentTimeMillis() - VservAgent.adStartTime;

	  try{
		  openStore();
		  updateRecord(this.adDisplayTime + "",2);
		  closeStore();
	  }catch(Exception ex){
		  
	  }
  }
  
  // open Record store
  private void openStore(){
	  try{
	              rs = RecordStore.openRecordStore(VservAgent.rsname,true); 
	  }catch(Exception ex){
		  
	  }
  }
  
  // close Record store
  private void closeStore(){
	  try{
	              rs.closeRecordStore();
	  }catch(Exception ex){
	  }
  }
  // write to Record store
  public void writeRecord(String str) { 
	  byte[] rec = str.getBytes();
	  try {
		  rs.addRecord(rec, 0, rec.length);
	  } catch (Exception e) {

	  }
  }
  // write to Record store
  public void updateRecord(String str,int id) { 
	  byte[] rec = str.getBytes();
	  try {
		  // setRecord needs record id to exist already; the first start event creates records 1
		  // and 2. Failures are ignored.
		  rs.setRecord(id, rec, 0, rec.length);
	  } catch (Exception e) {

	  }
  }
  //  Read from recordStore
  public String getRecordFormRMS(int j){
	  // The loop runs exactly once, for i = j. The 5-byte buffer grows to the record's size, and
	  // any failure returns "".
	  String str = "";
	  try{
		  byte[] buf = new byte[5];
		  for (int i = j; i < j+1; i++){
			  if(rs.getRecordSize(i) > buf.length)
				  buf = new byte[rs.getRecordSize(i)];
			  int len = rs.getRecord(i, buf, 0);
			  str = new String(buf, 0, len);
		  }
	  }catch(Exception ex){

	  }
	  return str;
  }
  private void sendTracking() {

    // Only the first send of an instance starts its thread; later sends just reuse the
    // requestPending handshake.
    if (this.thread == null) {
        this.thread = new Thread(this);
        this.thread.start();
      }
    String url = "http://www.vserv.mobi/market/analytic/track.php?propId=" + params.get("propId");

    if(this.event.equals("start")){
    	String profiles = "";
    	String configuration = "";
    	String platform = "";
    	if(System.getProperty("microedition.profiles")!=null){
    	   profiles = System.getProperty("microedition.profiles");
    	}
    	if(System.getProperty("microedition.configuration")!=null){
           configuration = System.getProperty("microedition.configuration");
        }
    	if(System.getProperty("microedition.platform")!=null){
           platform = System.getProperty("microedition.platform");
        }
    	// Example: platform "X", profiles "MIDP-2.0" and configuration "CLDC-1.1" give "X
    	// Profile/MIDP-2.0 Configuration/CLDC-1.1" before encoding.
    	String deviceInfo = platform + " Profile/" + profiles + " Configuration/" + configuration;
    	url += "&ua=" + urlEncode(deviceInfo);
        if(System.getProperty("microedition.locale")!=null){
            url += "&lc=" + urlEncode(System.getProperty("microedition.locale"));
        }
        if(System.getProperty("wireless.messaging.sms.smsc")!=null){
            url += "&smsc=" + urlEncode(System.getProperty("wireless.messaging.sms.smsc"));
        }
        if(midlet.getAppProperty("analyticsName")!=null){
            url += "&mn=" + urlEncode(midlet.getAppProperty("analyticsName"));
            VservAgent.rsname = params.get("propId").toString()+"_"+midlet.getAppProperty("analyticsName");
        }else if(midlet.getAppProperty("MIDlet-Name")!=null){
            url += "&mn=" + urlEncode(midlet.getAppProperty("MIDlet-Name"));
            VservAgent.rsname = params.get("propId").toString()+"_"+midlet.getAppProperty("MIDlet-Name");
        }
        if(midlet.getAppProperty("MIDlet-Vendor")!=null){
            url += "&mv=" + urlEncode(midlet.getAppProperty("MIDlet-Vendor"));
        }
    	url += "&vr=" + urlEncode("0.0.8");
    }
    if(this.event.equals("end")){

        // A non-numeric id makes parseInt throw; the exception reaches the caller's catch before
        // requestPending is set, so no request goes out.
        if (Integer.parseInt(VservAgent.analyticId) > 0){
            url += "&uId=" + urlEncode(VservAgent.analyticId);
         } else {
         	url += "&uId=";
         }

           url+="&st=" + urlEncode(this.adDisplayTime + "");

    }    
    this.trackingUrl = url;
    
    if(this.event.equals("start")){
     try{
  	   openStore();
  	   // An empty store whose next id is 1 is new. Record 1 gets the current id, and record 2 gets
  	   // adDisplayTime, which is still 0 at start.
  	   if(rs.getNumRecords() == 0 && rs.getNextRecordID() == 1){
  		  writeRecord(VservAgent.analyticId);
  		  writeRecord(this.adDisplayTime+"");
  		this.trackingUrl += "&uId=";
  		  
  	   }else{	
  		 // Any other store holds the previous run's id and session length: both are appended to
  		 // the URL, and the stored id is adopted.
  		 String prevAnalyticId = "";
  		 prevAnalyticId = getRecordFormRMS(1);	
           if (Integer.parseInt(prevAnalyticId) > 0){
        	   this.trackingUrl += "&uId=" + urlEncode(prevAnalyticId);
            } else {
             	this.trackingUrl += "&uId=";
             }

  		 String prevSessionTiming = getRecordFormRMS(2);
           this.trackingUrl+="&st=" + urlEncode(prevSessionTiming);
           
           VservAgent.analyticId = prevAnalyticId;
  	   }
         closeStore();
     }catch(Exception ex){
     }
    }
    // run polls this flag, so trackingUrl must be complete before it is set.
    this.requestPending=true;
  }
 
  /**
   * Escapes only the listed characters; everything else, including non-ASCII, passes through
   * unchanged. Example: "a b/c" becomes "a%20b%2Fc".
   */
  private static String urlEncode(String s){
	if(s==null) return null;
	final int len = s.length();
	final StringBuffer sb = new StringBuffer();
	for(int i=0; i<len; i++){
	    final char c = s.charAt(i);
	    switch(c){
	        case '<': sb.append("%3C"); break;
	        case '>': sb.append("%3E"); break;
	        case '/': sb.append("%2F"); break;
	        case ':': sb.append("%3A"); break;
	        case ' ': sb.append("%20"); break;
	        case '-': sb.append("%2D"); break;
	        case '&': sb.append("%26"); break;
	        case '=': sb.append("%3D"); break;
	        case '#': sb.append("%23"); break;
	        case '%': sb.append("%25"); break;
	        default: sb.append(c);
	    }
	}

	return sb.toString();
  }
  public void run() {
    try {
      while (this.running) {
    	  // Re-saves the elapsed session time at least 30 s apart, but only after some request has
    	  // finished.
    	  if(VservAgent.sessionflushed && (System.currentTimeMillis() - this.lastFlush >= 30000) ){
    		  saveSession();
			  this.lastFlush=System.currentTimeMillis();
    	  }
        this.loopStart = System.currentTimeMillis();
        if (this.requestPending) {
            	String requestUrl = this.trackingUrl;
            	int respCode;
                HttpConnection h = null;
                try {
                    // A 301, 302 or 307 reply reopens the connection at the Location header; any
                    // other code ends the loop.
                    while (true) {
                    	h = (HttpConnection) Connector.open(requestUrl, Connector.READ_WRITE);
                        respCode = h.getResponseCode();
                        //many 3xx responses are redirections
                        if(respCode == HttpConnection.HTTP_MOVED_TEMP || respCode == HttpConnection.HTTP_TEMP_REDIRECT || respCode == HttpConnection.HTTP_MOVED_PERM){
                            //handle redirection
                            requestUrl=h.getHeaderField("location"); //re-request target page
                            h.close();
                        }
                        else {
                            if(respCode == HttpConnection.HTTP_OK){
                                // Headers
                                if(h.getHeaderField("X-VSER-ANALYTIC-ID") != null && this.event.equals("start")){
                                	// Only a 200 reply to a start event stores this header, in the
                                	// static field and in record 1, so the next run's start reads
                                	// it back.
                                	VservAgent.analyticId = h.getHeaderField("X-VSER-ANALYTIC-ID");
                                    	openStore();
                                    	updateRecord(VservAgent.analyticId,1);
                                    	closeStore();
                                }
                            }
                            break;
                        }
                    }
                } catch (Exception ex) {

                } finally {
                	try{
                		if (h != null)
                			h.close();
                		System.gc();
                	}catch(Exception ex){
                	}
                }
                // Set even when the request threw, so periodic saving starts either way.
                VservAgent.sessionflushed = true;
                this.lastFlush=System.currentTimeMillis();
                this.requestPending = false;

          }
        	
        this.loopEnd = System.currentTimeMillis();
        this.loopElapsed = this.loopEnd - this.loopStart;

        // Paces the loop at about 80 ms per pass: 30 ms of work means a 50 ms sleep.
        if (this.loopElapsed < 80) {
          Thread.sleep(80 - this.loopElapsed);
        }
        else {
          Thread.yield();
        }
      }
    }
    catch (Exception ex) {
    }
  }
}
