/*
 * Shows the logged-in user's chat and lets them send messages, all through one endpoint. Both
 * actions go through hitapi with a mode: "1" fetches the message list and "0" sends the text in
 * msg_et. A Timer started in onCreateView repeats the fetch every 10 seconds, and onDestroyView
 * cancels it. On each success setAdapter rebuilds the RecyclerView adapter. A fetch replaces list
 * with the server's messages, while a send appends the sent text locally until the next fetch
 * replaces it.
 */
package web.technology.info.newskyvoice.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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

@SuppressLint("ValidFragment")
public class ChatFragment extends Fragment implements View.OnClickListener {
    /**
     * Context passed to the constructor; used for the session, toasts and the adapter instead of
     * the fragment's own context.
     */
    Context ctx;
    RecyclerView recyclerView;
    ImageView send_iv;

    ArrayList<Chat> list;
    SessionManager sessionManager;
    EditText msg_et;
    /**
     * Text of the latest send. setAdapter reads it when that send succeeds to append the local
     * entry, so it must still hold the sent text when the response arrives.
     */
    String msg = "";
    Timer timer;

    @SuppressLint("ValidFragment")
    public ChatFragment(Context ctx) {
        this.ctx = ctx;

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ADJUST_PAN shifts the window instead of resizing it when the keyboard opens, so the
        // focused input stays visible.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_chat, null);
        initXml(view);
        refreshChat();
        // The extra fetch runs only when connected, but the timer's first run, at delay 0, does
        // not check connectivity.
        if (ConnectionDetector.isConnected()) {
            refreshData();
        }

        return view;
    }


    private void initXml(View view) {
        send_iv = view.findViewById(R.id.iv_chat_send);
        recyclerView = view.findViewById(R.id.rv_chat_recyclerview);
        msg_et = view.findViewById(R.id.et_chat_msg);
        sessionManager = new SessionManager(ctx);
        send_iv.setOnClickListener(this);

    }

    // polls the server for new messages every 10 seconds, until the view is destroyed
    private void refreshChat() {
        // A new Timer is created each time the view is built and is cancelled in onDestroyView, so
        // each view has one polling timer.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own thread, every 10000 ms.
                refreshData();
            }
        }, 0, 10000);
    }

    @Override
    public void onDestroyView() {
        // Stops future runs; without it the timer would keep polling after the view is gone.
        timer.cancel();
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_chat_send) {
            // When offline the tap does nothing, with no message.
            if (ConnectionDetector.isConnected()) {
                sendMessage();
            }

        }
    }

    private void sendMessage() {
        msg = msg_et.getText().toString();
        // Only a completely empty field is skipped; text of spaces is still sent.
        if (!msg.equals("")) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("mode", "0");
                jsonObject.put("user_id", sessionManager.getData("id"));
                jsonObject.put("message", msg);
                // type "0" makes hitapi treat this as a send: on success it clears the input and
                // appends the message locally.
                hitapi(jsonObject, "0");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void refreshData() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mode", "1");
            jsonObject.put("user_id", sessionManager.getData("id"));
            hitapi(jsonObject, "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * type is compared as a string: "1" is a fetch and anything else is a send. On status 200 both
     * branches call setAdapter, and only a send clears msg_et. Any other status shows a toast for
     * both kinds, but network errors show one only for sends, so failing background polls stay
     * silent.
     */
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
                            if (response.getJSONObject("info").getInt("status") == 200) {


                                if (type.equals("1")) {
                                    setAdapter(response, type);
                                } else {
                                    setAdapter(response, type);
                                    msg_et.setText("");
                                }
                            } else {
                                Utility.toastView(ctx.getString(R.string.something), ctx);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        if (type.equals("0"))
                            Utility.toastView(ctx.getString(R.string.something), ctx);
                    }
                });
    }

    /**
     * For a send, the sent text is appended as a Chat built from "", msg and "1", and the list is
     * created if no fetch has filled it yet. For a fetch, list is replaced by
     * Response.getchatList. Adapter, layout manager and animator are recreated every time. The
     * view then jumps to the last item: with 5 messages it scrolls to position 4.
     */
    private void setAdapter(JSONObject response, String type) {

        if (type.equals("0")) {
            if (list == null) {
                list = new ArrayList<>();
            }
            list.add(new Chat("", msg, "1"));
        } else {
            list = Response.getchatList(response);
        }

        AdapterChat chat = new AdapterChat(ctx, list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(ctx);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(chat);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.scrollToPosition(list.size() - 1);



    }


}
