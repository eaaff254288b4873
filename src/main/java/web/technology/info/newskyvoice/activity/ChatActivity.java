/*
 * Shows the logged-in user's chat list and sends new messages, using one POST endpoint whose
 * "mode" field picks the action. A Timer started in onCreate reloads the list every 10 seconds
 * until onDestroy cancels it, and one more reload runs at startup when ConnectionDetector reports
 * a connection. Sending and reloading both go through hitapi, whose success handler calls
 * setAdapter. A send appends the text held in msg to the local list, while a reload replaces list
 * with the list parsed from the server reply.
 */
package web.technology.info.newskyvoice.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import web.technology.info.newskyvoice.R;
import web.technology.info.newskyvoice.util.AdapterChat;
import web.technology.info.newskyvoice.util.Chat;
import web.technology.info.newskyvoice.util.ConnectionDetector;
import web.technology.info.newskyvoice.util.Response;
import web.technology.info.newskyvoice.util.SessionManager;
import web.technology.info.newskyvoice.util.Utility;
import web.technology.info.newskyvoice.util.WebApi;

public class ChatActivity extends AppCompatActivity implements View.OnClickListener {
    ImageView send_iv;
    Context ctx;
    RecyclerView recyclerView;
    ArrayList<Chat> list;
    EditText msg_et;
    /**
     * Holds the last text sent; setAdapter reads it to add the local entry once the send succeeds.
     */
    String msg = "";
    SessionManager sessionManager;
    /**
     * Created in refreshChat and cancelled in onDestroy.
     */
    Timer chatLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        initXml();
        // The timer's first run has zero delay, so together with the connected check below two
        // reloads can start at almost the same time.
        refreshChat();
        if (ConnectionDetector.isConnected()) {
            refreshData();
        }
    }

    private void initXml() {
        ctx = this;
        send_iv = findViewById(R.id.iv_chat_send);
        recyclerView = findViewById(R.id.rv_chat_recyclerview);
        msg_et = findViewById(R.id.et_chat_msg);
        sessionManager = new SessionManager(ctx);

        send_iv.setOnClickListener(this);
    }

    private void refreshChat() {
        // The timer runs on its own thread until onDestroy cancels it.
        chatLoader = new Timer();
        // Runs at once and then every 10000 ms; the timer thread calls refreshData with no
        // connectivity check, and failed reloads end quietly in hitapi's error branch.
        chatLoader.schedule(new TimerTask() {
            @Override
            public void run() {
                refreshData();
            }
        }, 0, 10000);
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops further scheduled reloads but does not stop a request that has already
        // been sent.
        chatLoader.cancel();
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_chat_send:
                // Taps while offline are ignored and show no message.
                if (ConnectionDetector.isConnected())
                    sendMessage();
                break;
        }
    }

    private void sendMessage() {
        msg = msg_et.getText().toString();
        // Empty input is not sent, but text made only of spaces is.
        if (!msg.equals("")) {
            JSONObject jsonObject = new JSONObject();
            try {

                jsonObject.put("mode", "0");
                jsonObject.put("user_id", sessionManager.getData("id"));
                jsonObject.put("message", msg);
                hitapi(jsonObject, "0");
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }

    private void refreshData() {
        JSONObject jsonObject = new JSONObject();
        try {

            // Mode "1" asks for the chat list, and the request carries only the user id.
            jsonObject.put("mode", "1");
            jsonObject.put("user_id", sessionManager.getData("id"));

            hitapi(jsonObject, "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /***************
     * Posts to the chat endpoint: type "0" sends a message, type "1" reloads the chat list
     ******************/

    private void hitapi(JSONObject jsonObject, final String type) {

        AndroidNetworking.post(WebApi.URL_CHAT_SEND_MSG)
                .addJSONObjectBody(jsonObject)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            JSONObject info = response.getJSONObject("info");
                            int status_code = info.getInt("status");
                            if (status_code == 200) {
                                // Both types rebuild the list; only a send also clears the input
                                // box.
                                if (type.equals("1"))
                                    setAdapter(response, type);
                                else {
                                    setAdapter(response, type);
                                    msg_et.setText("");
                                }
                            } else
                                Utility.toastView(ctx.getString(R.string.something), ctx);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        // Failed reloads stay silent, which keeps the 10-second polling from
                        // showing a toast every time; only failed sends are reported.
                        if (type.equals("0"))
                            Utility.toastView(ctx.getString(R.string.something), ctx);
                    }
                });
    }

    private void setAdapter(JSONObject response, String type) {

        // A send appends locally instead of reloading, and creates list if no reload has filled it
        // yet; sending "hi" before the first reload arrives gives a one-item list.
        if (type.equals("0")) {
            if (list == null)
                list = new ArrayList<>();
            list.add(new Chat("", msg, "1"));
        } else
            list = Response.getchatList(response);
        // A new adapter and layout manager are built on every call, so the whole list is replaced
        // rather than updated item by item.
        AdapterChat adapter = new AdapterChat(ctx, list);
        LinearLayoutManager llm = new LinearLayoutManager(ctx);
        recyclerView.setLayoutManager(llm);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Scrolls toward the newest entry at the end of list.
        recyclerView.smoothScrollToPosition(list.size());
    }

}
