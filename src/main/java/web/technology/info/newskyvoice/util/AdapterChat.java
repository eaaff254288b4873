/*
 * Feeds a RecyclerView with Chat rows, one per list entry, each inflated from adp_chat_view. Every
 * row holds two text views and binding shows only one of them, chosen by the entry's received-from
 * value. The list is kept by reference, so item count and content follow its current state.
 */
package web.technology.info.newskyvoice.util;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import web.technology.info.newskyvoice.R;

public class AdapterChat extends RecyclerView.Adapter<AdapterChat.MyHolder> {

    Context ctx;
    ArrayList<Chat> chat_list;

    public AdapterChat(Context ctx, ArrayList<Chat> chat_list) {
        this.ctx = ctx;
        this.chat_list = chat_list;
    }

    @NonNull
    @Override
    public MyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adp_chat_view, parent, false);
        return new MyHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyHolder holder, int position) {
        // "1" puts the text in the user view and any other value in the doc view; both
        // visibilities are set each time because a recycled holder keeps whatever the last row
        // left.
        if (chat_list.get(position).getReceived_from().equals("1")){
            holder.docmsg_tv.setVisibility(View.GONE);
            holder.usermsg_tv.setVisibility(View.VISIBLE);
            holder.usermsg_tv.setText(chat_list.get(position).getMessage());
        }
        else {
            holder.usermsg_tv.setVisibility(View.GONE);
            holder.docmsg_tv.setVisibility(View.VISIBLE);
            holder.docmsg_tv.setText(chat_list.get(position).getMessage());
        }
    }

    @Override
    public int getItemCount() {
        return chat_list.size();
    }

    /**
     * Looks up the two text views once per inflated row, so binding does no findViewById calls.
     */
    class MyHolder extends RecyclerView.ViewHolder {
        TextView docmsg_tv, usermsg_tv;

        public MyHolder(View view) {
            super(view);
            docmsg_tv = view.findViewById(R.id.tv_chatview_docmsg);
            usermsg_tv = view.findViewById(R.id.tv_chatview_usermsg);
        }
    }
}
