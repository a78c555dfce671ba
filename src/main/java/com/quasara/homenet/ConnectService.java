/*
 * Runs one network request per start command. The intent names a page, which the model turns into
 * an address, and may carry form fields or a media name to upload. The request runs in an
 * AsyncTask whose handle is given to the model through startConnection. The task writes the reply
 * into the model as XML bytes or as a private media file, and keeps any session cookie it
 * receives. It then hands its error text, or null on success, to model.endConnection on the main
 * thread. A page with no address cancels the model's connection instead.
 */
package com.quasara.homenet;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;

import com.quasara.homenet.model.Model;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/*
 * Background service for connection requests
 */

public class ConnectService extends Service {
    
    /**
     * Both are taken from the application object in onCreate and are used by onStartCommand and by
     * the task's background thread.
     */
    private World world;
    private Model model;
    
    @Override
    public IBinder onBind(Intent intent) {
        
        return null;
    }

    @Override
    public void onCreate() {
        
        super.onCreate();
        world = (World) this.getApplication();
        model = world.getModel();
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        
        super.onStartCommand(intent,flags,startId);
        if (intent != null) {
            String screen = intent.getStringExtra("page");
            String data = intent.getStringExtra("fields");
            String media = intent.getStringExtra("media");            
            String address = model.pageAddress(screen);
            if (address == null || address.length() == 0) {
                model.cancelConnection();
            } else {
                int goal = intent.getIntExtra("goal",0);
                // The page name is passed as the fourth argument because the task names any
                // non-XML reply file after it; goal is passed to the model unchanged and is 0 when
                // absent.
                model.startConnection(new NetworkRequest().execute(address,data,media,screen),goal);
            }
        }
        // START_NOT_STICKY means the system does not restart the service after killing it unless
        // new starts are pending, so a killed request is not retried.
        return START_NOT_STICKY;
    }
    
    private class NetworkRequest extends AsyncTask<String,Long,String> {
        
        @Override
        protected String doInBackground(String... request) {
            
            // The arguments are the address, form fields, media name and page name; when both form
            // fields and media are given, the form fields win.
            try {String address = request[0];
                String data = (request.length > 1)?request[1]:null;
                String audio = (request.length > 2)?request[2]:null;
                HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
                connection.setConnectTimeout(60000);
                connection.setReadTimeout(20000);
                String session = model.getSession();
                // The stored session is sent as the .HALMOBILE cookie and is filled in from
                // set-cookie headers of earlier replies.
                if (session != null && session.length() != 0)
                    connection.addRequestProperty("cookie",".HALMOBILE="+session);
                byte[] uploaded = null;
                String contentType = null;
                if (data != null && data.length() != 0) { 
                    uploaded = data.getBytes("utf-8");
                    contentType = "application/x-www-form-urlencoded";                    
                } else if (audio != null && audio.length() != 0) {
                    uploaded = world.mediaBytes(audio);
                    contentType = "audio/basic";
                }
                // Only a non-empty body turns the request into a POST; otherwise the connection
                // keeps its default GET.
                if (uploaded != null && uploaded.length != 0) {
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("content-type",contentType);
                    connection.setRequestProperty("content-length",String.valueOf(uploaded.length));
                    connection.setDoOutput(true);
                    OutputStream stream = connection.getOutputStream();
                    stream.write(uploaded);                    
                    stream.close();
                }
                // Reading the response code sends the request. A non-200 status returns its
                // message, or text such as "http error 404" when the server gave none, and the
                // cookie handling below is skipped.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    String response = connection.getResponseMessage();
                    if (response == null || response.length() == 0) {
                        response = "http error " + connection.getResponseCode();
                    }
                    return response;
                } else {
                    String type = connection.getContentType();
                    // Only a content type exactly equal to "text/xml" takes this path; any other
                    // value, including one with parameters appended, is saved as a media file.
                    if ("text/xml".equals(type)) {
                        ByteArrayOutputStream received = new ByteArrayOutputStream();
                        InputStream stream = connection.getInputStream();
                        byte[] buffer = new byte[65536];
                        for (int count = stream.read(buffer);count >= 0;count = stream.read(buffer)) {
                            received.write(buffer,0,count);                            
                        }
                        stream.close();
                        model.setXmlResponse(received.toByteArray());
                    } else {
                        String file = request[3];
                        // The page name becomes the file name, so "Devices/All Rooms" gives
                        // "devices_all_rooms", and each reply for the same page overwrites that
                        // private file.
                        file = file.toLowerCase(Locale.US).replace(' ','_').replace('/','_');
                        FileOutputStream stream = openFileOutput(file,Context.MODE_PRIVATE);
                        InputStream media = connection.getInputStream();
                        byte[] buffer = new byte[65536];
                        // The finally block closes both streams even when a read or write fails;
                        // the exception still reaches the outer catch and becomes the result.
                        try {
                            for (int count = media.read(buffer);count >= 0;count = media.read(buffer)) {
                                stream.write(buffer,0,count);                            
                            }
                        } finally {
                            stream.close();
                            media.close();
                        }
                        model.setMedia(type,file);
                    }
                    Map<String,List<String>> headers = connection.getHeaderFields();
                    List<String> cookies = headers.get("set-cookie");
                    if (cookies != null && cookies.size() != 0) {
                        String prefix = ".HALMOBILE=";
                        // Each set-cookie value that starts with the prefix replaces the session,
                        // so the last matching one wins.
                        for (String cookie : cookies) {
                            if (cookie != null && cookie.startsWith(prefix))
                                model.setSession(cookie.substring(prefix.length()));                               
                        }
                    }                  
                }  
            } catch (Exception e) {
                // Any failure becomes its message, or its name when it has none.
                return (e.getMessage() != null) ? e.getMessage() : e.toString();
            }
            // A null result tells the model that the request succeeded.
            return null;
        }
        
        @Override
        protected void onPostExecute(String result) {
            
            // The task itself is passed along with the result, which is null on success and error
            // text otherwise.
            model.endConnection(this,result);
        }
    }
}
