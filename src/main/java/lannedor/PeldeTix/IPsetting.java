package lannedor.PeldeTix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.Socket;

public class IPsetting extends Activity implements View.OnClickListener 
{
	private Button btnOK;
	
	public static Socket gsmdevice;
	public static String retFromDevice;
	public static BufferedReader input; 
	
	public static SharedPreferences.Editor editor;
	public static SharedPreferences sharedPreferences;
	
	public static String server_IP = "192.168.4.1";
	public static int PORT_NO = 1234;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);		
		        
        // get reference to "Ok" button
        btnOK = findViewById(R.id.btnOK);
        
        // attach a click listener to the Ok button
        btnOK.setOnClickListener(this);
        
        // clear the last reply received from the dispenser
        sharedPreferences = getSharedPreferences("MyPREFERENCES", Context.MODE_PRIVATE); 
	    // onClick reads rec_Str with an empty default. After this reset, the OK button only
	    // proceeds once the reader thread has stored a reply from this session.
	    editor = sharedPreferences.edit();
	    editor.putString("rec_Str",null);
	    editor.commit();
	    
	    // The socket is opened on its own thread because Android rejects network calls made on the
	    // main thread.
	    Thread cThread = new Thread(new ClientThread()); 
	    cThread.start();
		
	}
	
	
	
	// handle the OK button
	@Override
	public void onClick(View v)
	{
		
		if(v.getId() == R.id.btnOK)
		{	
			String reply = sharedPreferences.getString("rec_Str", "");
			
			// Only a reply of OK, in any letter case, counts as connected.
			if(reply.equalsIgnoreCase("OK"))
			{
				Toast.makeText(this, "Sample Corp Dispenser Connected", Toast.LENGTH_SHORT).show();
			
				Intent intent = new Intent(this, MainActivity.class);
				startActivityForResult(intent, 1001);
				finish();
			}
			else
			{
				Toast.makeText(this, " Dispenser not connected " + "\r\n" + " Connect with Dispenser WiFi Received:", Toast.LENGTH_LONG).show();
			}
		}
		
	}
	
	
	// Thread for creating client Socket
	class ClientThread extends Activity implements Runnable 
	{
		@Override
		 public void run() 
		    {
		         try 
		         {

		             InetAddress serverAddr = InetAddress.getByName(server_IP);
		             
		             // Kept in a static field so MainActivity can write to the same connection
		             // after this activity finishes. A connection that an earlier IPsetting opened is
		             // closed first, as nothing else holds it.
		             if (gsmdevice != null)
		             {
		            	 gsmdevice.close();
		             }
		             gsmdevice = new Socket(serverAddr, PORT_NO);
		             input = new BufferedReader(new InputStreamReader(gsmdevice.getInputStream()));
		           	
		    		while(true)
		    		{
		    			String line = input.readLine();
		    			// the dispenser closed the connection
		    			if(line == null)
		    			{
		    				break;
		    			}
		    			retFromDevice = line.trim();
		    			// Blank lines are skipped so they never overwrite the last real reply.
		    			if(retFromDevice.length() != 0)
		    			{	
		    				editor.putString("rec_Str", retFromDevice);
		    				editor.commit();
		    			}		    				
		    		}
		    		
		     
		         } 
		         catch (IOException e1) 
		         {
		             System.out.println(e1);
		         }
		    }

	}
	
	

	
}
