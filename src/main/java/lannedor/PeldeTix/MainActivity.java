/*
 * Edits the dispenser's ticket settings and sends them over the socket that IPsetting opened, as
 * CRLF-ended text lines. onCreate fills the form from the "MyPREFERENCES" store, using built-in
 * defaults on first run. Pressing Write sends either the date and time line alone or the full
 * nine-line record; after a full record it saves the form back to the same store. run stores each
 * non-empty reply line under "rec_Str", the key IPsetting also reads.
 */
package lannedor.PeldeTix;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ParseException;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class MainActivity extends Activity implements Runnable, View.OnClickListener 
{
	/**
	 * Preference keys under which the form fields are saved by update_token_info and restored in
	 * onCreate.
	 */
	public static final String name = "nameKey"; 
	public static final String place = "placeKey"; 
	public static final String phone = "phoneKey"; 
	public static final String lable = "lableKey"; 
	public static final String msg = "msgKey";
	
	/**
	 * Keys for the three phone numbers sent as the last three lines of a full record.
	 */
	public static final String cell1 = "Cell1"; 
	public static final String cell2 = "Cell2"; 
	public static final String cell3 = "Cell3";
	
	public static final String MyPREFERENCES = "MyPrefs" ;
	
	private String str_name,str_place,str_phone,str_lable,str_msg,str_sms_cell;
	
	private EditText etname, etplace, etphone, etlable, etmsg, etWrite_date, etWrite_time;
	private EditText etCell1,etCell2,etCell3;
	
	private Spinner token_spinner;
	
	private CheckBox checkdatetime;
	
	private Button btClear, btWrite, btExit;
	
	private SharedPreferences sharedpreferences;
	private SharedPreferences.Editor editor;
	
	private String retFromDevice;
	
	private BufferedReader input; 
	/**
	 * Rebuilt on every Write press; its autoflush applies only to println, so each write below is
	 * followed by an explicit flush.
	 */
	private PrintWriter output;
	private Calendar calender;
    private SimpleDateFormat format;

	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        
        getWindow().getDecorView().setBackgroundColor(Color.LTGRAY);
        
        etname = findViewById(R.id.editText1);
		etplace = findViewById(R.id.editText2);
		etphone = findViewById(R.id.editText3);
		etlable = findViewById(R.id.editText4);
		etmsg = findViewById(R.id.editText5);
		etWrite_date = findViewById(R.id.editText6);
		etWrite_time = findViewById(R.id.editText7);
		
		etCell1 = findViewById(R.id.editText8);
		etCell2 = findViewById(R.id.editText9);
		etCell3 = findViewById(R.id.editText10);
		
		calender = Calendar.getInstance();
        // Day/month/two-digit year; with the HH:mm:ss time this gives the "dd/MM/yy HH:mm:ss" line
        // that is sent.
        format = new SimpleDateFormat("dd/MM/yy");
        try {
        etWrite_date.setText(format.format(new Date()));
        } catch (ParseException e) {
              e.printStackTrace();
        }
        
        calender = Calendar.getInstance();
        format = new SimpleDateFormat("HH:mm:ss");
        try {
        etWrite_time.setText(format.format(new Date()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        
		token_spinner = findViewById(R.id.spinner1);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
			            R.array.tokens_Count, android.R.layout.simple_spinner_item);
		// Specify the layout to use when the list of choices appears
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Apply the adapter to the spinner
		token_spinner.setAdapter(adapter);
		
		// Same store IPsetting uses for "rec_Str", so device replies and saved form values sit
		// side by side.
		sharedpreferences = getSharedPreferences("MyPREFERENCES", Context.MODE_PRIVATE); 
		 
		editor = sharedpreferences.edit();
		    
		// Each default shows only when its key has never been saved, that is, before the first
		// full Write.
		etname.setText(sharedpreferences.getString(name, "SAMPLE CORP"));
		etplace.setText(sharedpreferences.getString(place, "SAMPLE CITY-000000"));
		etphone.setText(sharedpreferences.getString(phone, "PH:0000-5550100"));
		etlable.setText(sharedpreferences.getString(lable, "TOKEN NO"));
		etmsg.setText(sharedpreferences.getString(msg, "Have a Good Day"));
	    
		etCell1.setText(sharedpreferences.getString(cell1, "5550100001"));
		etCell2.setText(sharedpreferences.getString(cell2, "5550100002"));
		etCell3.setText(sharedpreferences.getString(cell3, "5550100003"));
		
		btClear = findViewById(R.id.btnClear);
		btClear.setOnClickListener(this);
		
		btWrite = findViewById(R.id.btnWrite);
		btWrite.setOnClickListener(this);
		
		btExit = findViewById(R.id.btnExit);
		btExit.setOnClickListener(this);
		
		
		checkdatetime = findViewById(R.id.checkBox1);
		 
		if (Build.VERSION.SDK_INT> Build.VERSION_CODES.GINGERBREAD)
		{
	            // The Write handler writes to the socket on the UI thread; permitting all stops
	            // the platform's default thread policy from rejecting that network access.
	            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
	            StrictMode.setThreadPolicy(policy);
        }
			
    }

				


	
	@Override
	public void onClick(View v)
	{
		
		switch(v.getId())
		{
		
		// Empties only date, time, name, place and phone; label, message and the three numbers
		// keep their text, and nothing saved changes.
		case R.id.btnClear:
			
			etWrite_date.setText("");
			etWrite_time.setText("");
			etname.setText("");
			etplace.setText("");
			etphone.setText("");
			break;
			
		case R.id.btnExit:
	
	        // Ends the whole process, taking the shared socket with it.
	        System.exit(0);
			break;
			
		case R.id.btnWrite:
			
			try {
				// IPsetting starts this activity only after the device has answered "OK" on this
				// socket.
				output = new PrintWriter(new OutputStreamWriter(IPsetting.gsmdevice.getOutputStream()), true);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			
			String name_info;
			String place_info;
			String lable_info;
			String cell_info;
			String datetime_info;
			String msg_info;
			
			String No_token;
			
			
			// Checked means only the clock on the dispenser is set: the time field is refreshed
			// first, so the sent line carries the current time.
			if (checkdatetime.isChecked() == true) //Just update the Date & Time Info
			{
				update_time_info();
				
				String write_dt = etWrite_date.getText().toString().trim();
				String write_tm = etWrite_time.getText().toString();
				String datetime = write_dt+" "+write_tm;
				datetime_info = String.format("%s\r\n", datetime);
				
				
				output.write(datetime_info);
				output.flush();
				
				// PrintWriter keeps write errors to itself until checkError is asked.
				if (output.checkError())
				{
					Toast.makeText(getApplicationContext(), "Update failed: Dispenser not connected", Toast.LENGTH_LONG).show();
				}
			}
			
			else
			{
				str_name = etname.getText().toString().trim();
				name_info = String.format("%s\r\n", str_name);
				
				output.write(name_info);
				output.flush();
					
				str_place = etplace.getText().toString().trim();
				place_info = String.format("%s\r\n", str_place);
				
				output.write(place_info);
				output.flush();
					
				str_phone = etphone.getText().toString().trim();
				String phone_info = String.format("%s\r\n", str_phone);
	            output.write(phone_info);
				output.flush();
					
				str_lable = etlable.getText().toString().trim();
				// Unlike the other lines, this one ends in a bare newline.
				lable_info = String.format("%s\n", str_lable);
				
				output.write(lable_info);
				output.flush();
				
				
		        // Spinner positions count from zero, so the first entry is sent as "1" and the
		        // third as "3".
		        No_token = String.valueOf(token_spinner.getSelectedItemPosition()+1)+"\r\n";
				
				output.write(No_token);
				output.flush();
				
				str_msg = etmsg.getText().toString().trim();
				msg_info = String.format("%s\r\n", str_msg);
				
				output.write(msg_info);
				output.flush();
				
				// Sent time is whatever the field held before this press; it is refreshed only
				// after sending.
				String write_dt = etWrite_date.getText().toString().trim();
				String write_tm = etWrite_time.getText().toString();
				String datetime = write_dt+" "+write_tm;
				datetime_info = String.format("%s\r\n", datetime);
				
				
				output.write(datetime_info);
				output.flush();
				
				str_sms_cell = etCell1.getText().toString().trim();
				cell_info = String.format("%s\r\n", str_sms_cell);
				
				output.write(cell_info);
				output.flush();
				
				str_sms_cell = etCell2.getText().toString().trim();
				cell_info = String.format("%s\r\n", str_sms_cell);
				
				output.write(cell_info);
				output.flush();
				
				str_sms_cell = etCell3.getText().toString().trim();
				cell_info = String.format("%s\r\n", str_sms_cell);
				
				output.write(cell_info);
				output.flush();
				
				// Refreshes the displayed time so the next send starts from the current clock.
				update_time_info();
				
				// Saving only after a full write means the next launch shows the values last sent.
				update_token_info();
				
				// checkError flushes and reports whether any write since the writer was built
				// failed, so this one check covers all nine lines.
				Toast.makeText(getApplicationContext(), output.checkError() ? "Update failed: Dispenser not connected" : "Updated successfully", Toast.LENGTH_LONG).show();
				
			}
			
			break;
			
		}
		
	}
	
	
	/**
	 * Replaces only the time field; the date field keeps its text.
	 */
	public void update_time_info()
	{
		//get current date time with Date()
		calender = Calendar.getInstance();
        format = new SimpleDateFormat("HH:mm:ss");
        etWrite_time.setText(format.format(new Date()));
	}
	
	
	/**
	 * Stores the raw field text, untrimmed, while the sent lines are trimmed; commit writes
	 * synchronously before returning.
	 */
	public void update_token_info()
	{
		editor.putString(name, etname.getText().toString());
		editor.putString(place, etplace.getText().toString());
		editor.putString(phone, etphone.getText().toString());
		editor.putString(lable, etlable.getText().toString());
		editor.putString(msg, etmsg.getText().toString());
		
		editor.putString(cell1, etCell1.getText().toString());
		editor.putString(cell2, etCell2.getText().toString());
		editor.putString(cell3, etCell3.getText().toString());
		
		editor.commit();
	}
	
	@Override
	public void run() 
    {
                 try
                 {
                    while(true)
                    {
                        // Each trimmed reply replaces the previous "rec_Str"; blank lines leave it
                        // unchanged.
                        retFromDevice = input.readLine().trim();
                        if(retFromDevice.length() != 0)
                        {
                            editor.putString("rec_Str", retFromDevice);
                            editor.commit();
                        }
                    }
                             
                             
                 } catch (IOException e1) {
                     System.out.println(e1);
                 }
            }	
	
}
