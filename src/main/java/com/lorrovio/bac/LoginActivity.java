/*
 * Signs a user in against the server whose address is typed on this screen. A click with all three
 * fields filled saves that address, then runs logintask. Its background step reads the address
 * back from SaveData, sends the credentials and the saved machine and user codes as query
 * parameters of a POST to port 7878, and returns the reply text. onPostExecute parses that text as
 * JSON on the main thread. Status "1" saves the user's id, name and code and opens MainActivity;
 * any other status, or a reply that is not JSON, ends in a toast.
 */
package com.lorrovio.bac;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {
    /**
     * Bound in onCreate; the username and password fields are read again on the background thread
     * when the request is built.
     */
    EditText ipadd,username,password;
    Button login;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        ipadd=findViewById(R.id.ipadd);
        username=findViewById(R.id.username);
        password=findViewById(R.id.password);
        login=findViewById(R.id.login);

        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isEmpty only catches null or zero length, so a field holding a single space
                // passes.
                if(TextUtils.isEmpty(ipadd.getText())||TextUtils.isEmpty(username.getText())||TextUtils.isEmpty(password.getText())){
                    Toast.makeText(getApplicationContext(),"Please fill all the fields",Toast.LENGTH_SHORT).show();
                }else{
                    // Scheme and host only, e.g. "http://127.0.0.1": MainActivity adds the port.
                    SaveData.saveData("ipadd",ipadd.getText().toString(),LoginActivity.this);
                    // A new task on each click, because an AsyncTask instance can be executed only
                    // once.
                    new logintask().execute();
                }
            }
        });
    }

    public class logintask extends AsyncTask<String,Void,String>
    {
        @Override
        protected String doInBackground(String... arg0)
        {
            String res="";
            try
            {
                // The address is joined to ":7878/login" as plain text, so a saved address ending
                // in "/" puts the port after the slash. Keys never saved read back as "0" (see
                // SaveDataTest), so before any scan or login "xc" and "sc" are sent as "0".
                Uri.Builder builder = Uri.parse(SaveData.getData("ipadd",LoginActivity.this)+":7878/login").buildUpon()
                        .appendQueryParameter("xc", SaveData.getData("machinescan",LoginActivity.this))
                        .appendQueryParameter("sc", SaveData.getData("userscan",LoginActivity.this))
                        .appendQueryParameter("username", username.getText().toString())
                        .appendQueryParameter("password", password.getText().toString())
                        .appendQueryParameter("scanContent", "0")
                        .appendQueryParameter("status", "1");
                // The POST carries no body; every value travels in the query string.
                String url=builder.build().toString();

                HttpClient client = new DefaultHttpClient();
                HttpPost httpost = new HttpPost(url);
                HttpResponse response = client.execute(httpost);

                res = EntityUtils.toString(response.getEntity());
                // Shut down only after EntityUtils has read the whole body from the connection.
                client.getConnectionManager().shutdown();
                Log.d("zxzxzxzxzxurl", url);
                Log.d("zxzxzxzxzxres", res);
            }
            catch (Exception e)
            {
                // This text is not JSON, so the parse in onPostExecute throws and the user sees
                // "Server not reachable".
                return "Exception: " + e.getMessage();
            }
            return res;
        }

        @Override
        protected void onPostExecute(String done) {
            super.onPostExecute(done);
            try
            {
                JSONObject json = new JSONObject(done);
                String status = json.getString("status");

                // Any other status, for example "0", counts as rejected credentials.
                if (status.equals("1"))
                {
                    // Keys are saved one at a time. If a status-"1" reply lacks "userscan", userid
                    // and username are already saved when getString throws, and "Server not
                    // reachable" is shown.
                    SaveData.saveData("userid",json.getString("userid"),LoginActivity.this);
                    SaveData.saveData("username",username.getText().toString(),LoginActivity.this);
                    // The user's code: sent as "sc" and used as the user's video folder.
                    SaveData.saveData("userscan",json.getString("userscan"),LoginActivity.this);
                    // finish() is not called, so LoginActivity stays beneath MainActivity on the
                    // back stack.
                    Intent intent=new Intent(LoginActivity.this,MainActivity.class);
                    startActivity(intent);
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
    }
}
