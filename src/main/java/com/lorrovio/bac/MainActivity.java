/*
 * Drives one work task on a machine. A QR scan stores the machine code and asks the server (port
 * 7878 on the stored address) for that machine's video list and serial numbers, and a popup then
 * lets the operator pick a serial. Start reports the task start and plays the first video, and
 * Next and Back step through videoArray using the static videoIndex. Stepping past the last video
 * reveals Completed, which reports the end time and total seconds. State is shared through
 * SaveData keys ("machinescan", "userscan", "userid", "ipadd") and through fields that the click
 * handlers and the three AsyncTasks read and write; timestamps must be set before starttask, the
 * timer or gettimes use it, and timestampe before endtask.
 */
package com.lorrovio.bac;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    private MediaController controller = null;
    /**
     * Static, so these fields outlive a single instance of this activity within the same process.
     * videoIndex is the position in videoArray of the video playing now; a successful fetch and
     * the Completed press both reset it to 0.
     */
    static int videoIndex=0;
    /**
     * Set to videoIndex + 1 each time it changes, and shown as "#n" in the task label.
     */
    static int taskNumber=0;
    /**
     * 1 while a task is running, 0 otherwise.
     */
    static int startlog=0;
    /**
     * Video file names from the fetch, in server order. Each name is appended to baseurl + machine
     * + "/" + user + "/" to form the stream URL.
     */
    ArrayList<String> videoArray = new ArrayList<String>();
    /**
     * Serial numbers offered in the popup list. The ArrayAdapter in customPopupWindow is built
     * over this list.
     */
    ArrayList<String> serialarray = new ArrayList<String>();
    VideoView videoView;
    WebView mWebView;
    TextView task,time,serial,users;
    /**
     * serialnumber holds the serial picked in the popup and is sent with both task reports; if it
     * is empty or null, Start refuses. machine and user are read from SaveData on each Start
     * press, and Back and Next use them to build URLs. base is the stored server address, used
     * with port 7878 for the API; baseurl adds "/bakgiam/" for video files.
     */
    String serialnumber,machine,user,base,baseurl;
    LinearLayout next,back,completed,start;
    AlertDialog.Builder alert;
    ImageView qrc,logout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //full screen
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_main);

        videoView = findViewById(R.id.videoView);
        logout= findViewById(R.id.logout);
        back= findViewById(R.id.back);
        next= findViewById(R.id.next);
        task= findViewById(R.id.task);
        time= findViewById(R.id.time);
        serial= findViewById(R.id.serial);
        completed=findViewById(R.id.completed);
        start=findViewById(R.id.start);
        users=findViewById(R.id.users);
        qrc=findViewById(R.id.qrc);

        // SaveData returns "0" for a key never stored, so without a stored name the label shows
        // "0".
        users.setText( SaveData.getData("username",this));


        videoArray.clear();
        alert = new AlertDialog.Builder(this);
        base=SaveData.getData("ipadd",this);
        // Both addresses are fixed here from "ipadd", so a changed server address takes effect
        // only on the next onCreate.
        baseurl=SaveData.getData("ipadd",this)+"/bakgiam/";



        //full screen start
        DisplayMetrics metrics = new DisplayMetrics();
        // Display size in pixels, used to stretch the video view over the whole screen.
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // The cast requires the video view's parent to be a LinearLayout; any other parent throws
        // ClassCastException here.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) videoView.getLayoutParams();
        params.width = metrics.widthPixels;
        params.height = metrics.heightPixels;
        params.leftMargin = 0;
        videoView.setLayoutParams(params);
        //full screen end


        SaveData.saveData("serial_key","123456",this);

        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Read on each press because onActivityResult writes "machinescan" after onCreate
                // has run.
                machine=SaveData.getData("machinescan",MainActivity.this);
                user=SaveData.getData("userscan",MainActivity.this);

                Log.i("zxzxzxzxsize",""+serialarray.size());
                // The checks run in order: no scanned machine ("0", the SaveData default), then an
                // empty video list, then no serial chosen. The first that fails shows its toast
                // and nothing starts.
                if(machine.equals("0")){
                    Toast.makeText(getApplicationContext(),"Please Scan QRcode of Machine",Toast.LENGTH_SHORT).show();
                }else if(videoArray.size()<=0){
                    Toast.makeText(getApplicationContext(),"Please Scan QRcode of Machine",Toast.LENGTH_SHORT).show();
                }else if(TextUtils.isEmpty(serialnumber)){
                    Toast.makeText(getApplicationContext(),"Please enter serial number of Machine",Toast.LENGTH_SHORT).show();
                }else{
                    // Blocks logout until completed resets it.
                    startlog=1;
                    Toast.makeText(getApplicationContext(),"Task Started",Toast.LENGTH_SHORT).show();
                    start.setVisibility(View.GONE);
                    // Second-precision start stamp, sent with starttask and later subtracted by
                    // gettimes and gettimesnow.
                    timestamps=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                    back.setVisibility(View.VISIBLE);
                    next.setVisibility(View.VISIBLE);

                    // videoIndex is 0 here after a fetch or a Completed press, so the label
                    // normally shows "#1".
                    taskNumber=videoIndex+1;
                    task.setText("#"+taskNumber);

                    // starttask runs in the background. The video below starts at once without
                    // waiting for the reply, and the timer starts only if that reply has status
                    // "1".
                    new starttask().execute();
                    // Always plays the first video. For example, machine "M1", user "U2" and file
                    // "a.mp4" give baseurl + "M1/U2/a.mp4".
                    String videopath = baseurl + machine + "/" + user + "/" + videoArray.get(0);
                    Log.i("zxzxzxzxpath", videopath);
                    Uri videoUri = Uri.parse(videopath);
                    videoView.setVideoURI(videoUri);
                    videoView.start();
                }
            }
        });


        // Each video repeats until the operator moves on with Next or Back.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setLooping(true);
            }
        });

        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // startlog is static, so a task started anywhere in this process keeps logout
                // refused.
                if(startlog==1){
                    Toast.makeText(getApplicationContext(),"Try after Finish the Task",Toast.LENGTH_SHORT).show();
                }else{
                    //logout
                    SaveData.saveData("userid","0",MainActivity.this);
                    SaveData.saveData("userscan","0",MainActivity.this);
                    SaveData.saveData("username","0",MainActivity.this);
                    SaveData.saveData("machinescan","0",MainActivity.this);
                    SaveData.saveData("userscan","0",MainActivity.this);
                    SaveData.saveData("station","0",MainActivity.this);

                    Toast.makeText(getApplicationContext(),"Logout succesfull",Toast.LENGTH_SHORT).show();
                    Intent intent=new Intent(MainActivity.this,LoginActivity.class);
                    startActivity(intent);

                }
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Decrements first, then checks. At index 0 a press gives -1, which is put back to
                // 0 with a "No video Found" toast while the current video keeps playing.
                videoIndex--;
                Log.i("zxzxzxzxre",videoArray.size()+"---"+videoIndex);
                if(videoIndex>=0){
                    // Stops the current stream before the previous video's URI is loaded.
                    videoView.stopPlayback();
                    taskNumber=videoIndex+1;
                    task.setText("#"+taskNumber);
                    String videopath = baseurl + machine + "/" + user + "/" + videoArray.get(videoIndex);
                    Uri videoUri = Uri.parse(videopath);
                    videoView.setVideoURI(videoUri);
                    videoView.start();
                }else{
                    videoIndex=0;
                    Toast.makeText(getApplicationContext(),"No video Found",Toast.LENGTH_SHORT).show();
                }

            }
        });

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {



                // Increments first, then compares with the list size. With 3 videos, a press at
                // index 1 gives 2 and plays the third. A press at 2 gives 3, which equals the
                // size, so the last video keeps playing while Back and Next hide and Completed
                // appears; videoIndex stays at 3 until Completed resets it.
                videoIndex++;
                Log.i("zxzxzxzx",videoArray.size()+"---"+videoIndex);
                if(videoArray.size()>videoIndex){
                    videoView.stopPlayback();
                    taskNumber=videoIndex+1;
                    task.setText("#"+taskNumber);
                    String videopath = baseurl + machine + "/" + user + "/" + videoArray.get(videoIndex);
                    Log.i("zxzxzxzxpath1",videopath);
                    Uri videoUri = Uri.parse(videopath);
                    videoView.setVideoURI(videoUri);
                    videoView.start();
                }else{
                    back.setVisibility(View.GONE);
                    next.setVisibility(View.GONE);
                    completed.setVisibility(View.VISIBLE);
                }
            }
        });


        completed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The index and startlog are reset at the click, before the server replies, so
                // logout is allowed again whatever endtask returns.
                videoIndex=0;
                startlog=0;
                videoView.stopPlayback();
                // End stamp in the same format that gettimes parses. It must be set before endtask
                // reads it on its worker thread.
                timestampe=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                new endtask().execute();
            }
        });


        qrc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the ZXing scanner for QR codes only, on camera id 1, with no beep. The
                // result comes back through onActivityResult.
                IntentIntegrator scanIntegrator = new IntentIntegrator(MainActivity.this);
                scanIntegrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE_TYPES);
                scanIntegrator.setPrompt("Scan a qrcode For Select Machine");
                scanIntegrator.setCameraId(1);
                scanIntegrator.setBeepEnabled(false);
                scanIntegrator.initiateScan();
            }
        });


    }


    //timer
    Timer timer;
    /**
     * Creates a new Timer whose task fires at once and then every 1000 ms at a fixed rate. The
     * task runs on the Timer's own thread, so the label update is posted to the UI thread. Each
     * tick shows whole seconds since timestamps; a start at 09:00:00 shows "Timer:75" at 09:01:15.
     */
    public void starttimer() {
        timer=new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        time.setText("Timer:"+gettimesnow());
                    }
                });
            }
        }, 0, 1000);
    }
    //timer
    public void stoptimer() {
        // timer is null until starttimer has run on this instance.
        if(timer!=null) timer.cancel();
        time.setText("Timer:0");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the timer so its thread stops posting label updates after the activity is gone.
        stoptimer();
    }

    /**
     * Empty override, so the back key does nothing and this screen is left only through logout.
     */
    @Override
    public void onBackPressed() {
        //disabled
    }

    /**
     * timestamps is the task start and timestampe the task end. Both hold text in the "yyyy-MM-dd
     * HH:mm:ss" format.
     */
    String timestamps,timestampe;
    /**
     * Returns the whole seconds between timestamps and timestampe. Both strings are parsed back to
     * Dates, so only second precision counts, and Math.abs makes their order irrelevant. For
     * example, 10:00:00 and 10:02:05 differ by 125000 ms, which gives 125.
     */
    public long gettimes(){

        Log.i("zxzxzxzxs",""+timestamps);
        Log.i("zxzxzxzxe",""+timestampe);

        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        Date date1 = null,date2 = null;
        try {
            date1 = format.parse(timestamps);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        try {
            date2 = format.parse(timestampe);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        long seconds=Math.abs(date1.getTime() - date2.getTime()) / 1000;

        Log.i("zxzxzxzxe",""+seconds);


        return seconds;
    }

    /**
     * Same calculation as gettimes, but the end is the current time, formatted and re-parsed so
     * both sides are cut to whole seconds. The timer calls this once a second, so timestamps must
     * already be set.
     */
    public long gettimesnow(){

        String now= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        Log.i("zxzxzxzxs",""+timestamps);
        Log.i("zxzxzxzxe",""+timestampe);

        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        Date date1 = null,date2 = null;
        try {
            date1 = format.parse(timestamps);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        try {
            date2 = format.parse(now);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        long seconds=Math.abs(date1.getTime() - date2.getTime()) / 1000;

        Log.i("zxzxzxzxe",""+seconds);


        return seconds;
    }


    /**
     * Reports the finished task. doInBackground sends a POST to base:7878/endtask with every value
     * in the query string and returns the raw reply. onPostExecute runs on the UI thread and acts
     * on the JSON "status" field.
     */
    public class endtask extends AsyncTask<String,Void,String>
    {
        @Override
        protected void onPreExecute() {
            try
            {

                super.onPreExecute();

            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(String... arg0)
        {
            String res="";
            try
            {
                // totaltime is computed here on the worker thread from the two stamps. A start of
                // 10:00:00 and an end of 10:02:05 send totaltime=125.
                Uri.Builder builder = Uri.parse(base+":7878/endtask").buildUpon()
                        .appendQueryParameter("xc", SaveData.getData("machinescan",MainActivity.this))
                        .appendQueryParameter("sc", SaveData.getData("userscan",MainActivity.this))
                        .appendQueryParameter("serialnumber", serialnumber)
                        .appendQueryParameter("enddate", timestampe)
                        .appendQueryParameter("totaltime", String.valueOf(gettimes()))
                        .appendQueryParameter("status", "2")
                        .appendQueryParameter("userid", SaveData.getData("userid",MainActivity.this));

                String url=builder.build().toString();

                // A new client is made for each request and shut down once the body has been read,
                // which releases its connections.
                HttpClient client = new DefaultHttpClient();
                HttpPost httpost = new HttpPost(url);
                HttpResponse response = client.execute(httpost);

                res = EntityUtils.toString(response.getEntity());
                client.getConnectionManager().shutdown();
                Log.d("zxzxzxzxzxurl", url);
                Log.d("zxzxzxzxzxres", res);


            }
            catch (Exception e)
            {
                // Any network or I/O failure comes back as plain text. onPostExecute cannot parse
                // it as JSON and tells the user.
                return "Exception: " + e.getMessage();
            }
            return res;
        }






        @Override
        protected void onPostExecute(String done) {
            try
            {

                super.onPostExecute(done);

                Log.e("POST DATA ", done);
                try
                {
                    JSONObject json = new JSONObject(done);
                    String status = json.getString("status");
                    String message = json.getString("message");


                    // Status "1" resets the task: the serial, both lists and the timer are cleared
                    // and Start comes back, so a new scan is needed before the next task. Any
                    // other status leaves Completed visible, and pressing it again restamps the
                    // end and resends.
                    if (status.equals("1"))
                    {
                        serialnumber="";
                        videoArray.clear();
                        serialarray.clear();
                        stoptimer();
                        // The stamps are unchanged since the request, so this value matches the
                        // totaltime that was sent.
                        Toast.makeText(getApplicationContext(),"Task Completed Sucessfully in "+gettimes()+ " seconds",Toast.LENGTH_SHORT).show();
                        completed.setVisibility(View.GONE);
                        start.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        Toast.makeText(getApplicationContext(),"Invalid Credentials try again",Toast.LENGTH_SHORT).show();
                    }
                }

                catch (Exception e)
                {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(),"Server not reachable",Toast.LENGTH_SHORT).show();
                }
            }
            catch (Exception e )
            {
                e.printStackTrace();
            }

        }
    }



    /**
     * Reports the task start with the same request shape as endtask, sent to /starttask with
     * startdate and status "1". Only a reply with status "1" shows and starts the on-screen timer.
     */
    public class starttask extends AsyncTask<String,Void,String>
    {
        @Override
        protected void onPreExecute() {
            try
            {

                super.onPreExecute();

            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(String... arg0)
        {
            String res="";
            try
            {
                Uri.Builder builder = Uri.parse(base+":7878/starttask").buildUpon()
                        .appendQueryParameter("xc", SaveData.getData("machinescan",MainActivity.this))
                        .appendQueryParameter("sc", SaveData.getData("userscan",MainActivity.this))
                        .appendQueryParameter("serialnumber", serialnumber)
                        .appendQueryParameter("startdate", timestamps)
                        .appendQueryParameter("status", "1")
                        .appendQueryParameter("userid", SaveData.getData("userid",MainActivity.this));

                String url=builder.build().toString();

                HttpClient client = new DefaultHttpClient();
                HttpPost httpost = new HttpPost(url);
                HttpResponse response = client.execute(httpost);

                res = EntityUtils.toString(response.getEntity());
                client.getConnectionManager().shutdown();
                Log.d("zxzxzxzxzxurl", url);
                Log.d("zxzxzxzxzxres", res);


            }
            catch (Exception e)
            {
                return "Exception: " + e.getMessage();
            }
            return res;
        }






        @Override
        protected void onPostExecute(String done) {
            try
            {

                super.onPostExecute(done);

                Log.e("POST DATA ", done);
                try
                {
                    // A non-JSON reply, including the "Exception: …" text, throws here and is
                    // shown as a failure.
                    JSONObject json = new JSONObject(done);
                    String status = json.getString("status");
                    String message = json.getString("message");


                    if (status.equals("1"))
                    {
                        time.setVisibility(View.VISIBLE);
                        starttimer();

                    }
                    else
                    {
                        Toast.makeText(getApplicationContext(),"Invalid Credentials try again",Toast.LENGTH_SHORT).show();
                    }
                }

                catch (Exception e)
                {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(),"Server not reachable",Toast.LENGTH_SHORT).show();
                }
            }
            catch (Exception e )
            {
                e.printStackTrace();
            }

        }
    }










    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // parseActivityResult gives null when the result is not from the scanner. A non-null
        // result with null contents means the scan was cancelled, which is ignored without a
        // message.
        IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (scanningResult != null) {
            if (scanningResult.getContents() != null) {
                scanContent = scanningResult.getContents();
                scanFormat = scanningResult.getFormatName();
                Log.i("zxzxzxzxzx",""+scanContent);
                // Stored before ipconfigs runs because that task reads the machine code back from
                // SaveData on its worker thread.
                SaveData.saveData("machinescan",scanContent,MainActivity.this);
                new ipconfigs().execute();
            }
        } else {
            Toast toast = Toast.makeText(this, "Nothing scanned", Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    String scanContent,scanFormat;

    /**
     * Shows a dialog for typing the serial by hand. Submit stores the typed text, and cancel
     * stores an empty string, which Start treats as no serial. The shared Builder gets a new
     * EditText on each call, which replaces the previous view.
     */
    public void alertdialogue()
    {

        final EditText edittext = new EditText(this);
        alert.setTitle("Enter the Serial Number");
        alert.setView(edittext);

        alert.setPositiveButton("submit", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                serialnumber=edittext.getText().toString();
            }
        });

        alert.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                serialnumber="";
            }
        });

        alert.show();
    }


    // PopupWindow display method
    private PopupWindow popupWin;
    Button btnClosePopup;
    /**
     * Shows a 600×600 pixel focusable popup listing serialarray, where tapping an entry selects it
     * as serialnumber. Any exception while building it is printed and the remaining setup is
     * skipped.
     */
    private void customPopupWindow() {
        try {
            LayoutInflater inflater = (LayoutInflater) this
                    .getSystemService(LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.custom_dialog,
                    findViewById(R.id.popup_element));

            // android.R.id.empty becomes the list's empty view, so a fetch with no serials shows
            // that view instead of rows.
            TextView textView = layout.findViewById(android.R.id.empty);
            popupWin = new PopupWindow(layout, 600, 600, true);
            popupWin.showAtLocation(layout, Gravity.CENTER, 0, 0);

            popupWin.setTouchable(true);
            popupWin.setOutsideTouchable(true);
            popupWin.setFocusable(true);
            final ListView list = layout.findViewById(R.id.list);
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.adaptor, R.id.textview, serialarray);
            list.setEmptyView(textView);
            list.setAdapter(adapter);
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    //to change the list item bgcolor
                    for (int j = 0; j<list.getChildCount(); j++)
                       {
                            if (position == list.getFirstVisiblePosition() + j)
                            {
                                list.getChildAt(j).setBackgroundColor(Color.BLUE);

                                Log.i("zxzxzxzxlist", "position "+position);
                                // The serial is taken from serialarray by adapter position and
                                // shown as "Sno:<serial>". The popup closes right after.
                                serialnumber=String.valueOf(serialarray.get(position));
                                serial.setVisibility(View.VISIBLE);
                                if(!TextUtils.isEmpty(serialnumber)){
                                    serial.setText("Sno:"+serialnumber);
                                }

                                popupWin.dismiss();

                             }
                             else
                            {
                               list.getChildAt(j).setBackgroundColor(Color.TRANSPARENT);

                            }
                    }

                }
            });

            btnClosePopup = layout.findViewById(R.id.btn_close_popup);
            btnClosePopup.setOnClickListener(cancel_button_click_listener);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the popup that customPopupWindow built most recently.
     */
    private View.OnClickListener cancel_button_click_listener = new View.OnClickListener() {
        public void onClick(View v) {
            popupWin.dismiss();
        }
    };

    /**
     * Fetches the machine's data by posting to base:7878/login with the scanned machine and user
     * codes, fixed "0" credentials and status "2". On status "1" the reply fills videoArray and
     * serialarray, opens the serial popup and resets the screen so that only Start is offered.
     */
    public class ipconfigs extends AsyncTask<String,Void,String>
    {
        @Override
        protected void onPreExecute() {
            try
            {

                super.onPreExecute();

            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(String... arg0)
        {
            String res="";
            try
            {
                Uri.Builder builder = Uri.parse(base+":7878/login").buildUpon()
                        .appendQueryParameter("xc", SaveData.getData("machinescan",MainActivity.this))
                        .appendQueryParameter("sc", SaveData.getData("userscan",MainActivity.this))
                        .appendQueryParameter("username", "0")
                        .appendQueryParameter("password", "0")
                        .appendQueryParameter("scanContent", "0")
                        .appendQueryParameter("status", "2");
                String url=builder.build().toString();

                HttpClient client = new DefaultHttpClient();
                HttpPost httpost = new HttpPost(url);
                HttpResponse response = client.execute(httpost);

                res = EntityUtils.toString(response.getEntity());
                client.getConnectionManager().shutdown();
                Log.d("zxzxzxzxzxurl", url);
                Log.d("zxzxzxzxzxres", res);


            }
            catch (Exception e)
            {
                return "Exception: " + e.getMessage();
            }
            return res;
        }






        @Override
        protected void onPostExecute(String done) {
            try
            {

                super.onPostExecute(done);

                Log.e("zxzxzxzx DATA ", done);
                try
                {
                    JSONObject json = new JSONObject(done);
                    String status = json.getString("status");
                    String message = json.getString("message");
                    String serial = json.getString("serial");

                    // "message" must parse as a JSON array of video file names. "serial" must be
                    // an array of objects, each with a "serial_number" key. A missing key or a bad
                    // shape throws, which is caught below and shown as a failure.
                    JSONArray videos = new JSONArray(message);
                    JSONArray serials = new JSONArray(serial);

                    // Cleared before the status check, so a rejected response also empties the
                    // serial list. videoArray is emptied on a fetch, in onCreate and after a
                    // successful endtask.
                    serialarray.clear();

                    if (status.equals("1"))
                    {
                        videoArray.clear();
                        Toast.makeText(getApplicationContext(),"Video Fetched Successfull",Toast.LENGTH_SHORT).show();
                        for(int i=0;i<videos.length();i++)
                        {
                            Log.i("zxzxzxzxsd",String.valueOf(videos.get(i)));
                            videoArray.add(String.valueOf(videos.get(i)));
                        }
                        //serialarray
                        for(int i=0;i<serials.length();i++)
                        {
                            Log.i("zxzxzxzxsd",String.valueOf(serials.get(i)));
                            // Each array element is turned back into text and parsed again as an
                            // object. An element without "serial_number" throws, and the fetch is
                            // then reported as "Server not reachable".
                            JSONObject json1 = new JSONObject(String.valueOf(serials.get(i)));
                            String serialnumb = json1.getString("serial_number");
                            Log.i("zxzxzxzxzxser",i+" "+serialnumb);
                            serialarray.add(serialnumb);
                        }
                        // The popup is built after both lists are filled, so its adapter shows
                        // every serial.
                        customPopupWindow();

                        Log.i("zxzxzxzxsdx",videoArray.toString());

                        start.setVisibility(View.VISIBLE);
                        next.setVisibility(View.GONE);
                        back.setVisibility(View.GONE);
                        // A fresh list starts from its first video.
                        videoIndex=0;
                    }
                    else
                    {
                        Toast.makeText(getApplicationContext(),"Invalid Credentials try again",Toast.LENGTH_SHORT).show();
                    }
                }

                catch (Exception e)
                {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(),"Server not reachable",Toast.LENGTH_SHORT).show();
                }
            }
            catch (Exception e )
            {
                e.printStackTrace();
            }

        }
    }





}
