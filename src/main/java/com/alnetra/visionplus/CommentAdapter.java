/*
 * Backs a list of comment rows. addComment appends a StringTriple to an in-memory list and tells
 * attached views to refresh, and clearComments empties the list the same way. getView inflates one
 * row per comment and caches its two text views in a holder stored as the row's tag, so recycled
 * rows skip findViewById.
 */
package com.alnetra.visionplus;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mibelio.litchifordji.R;

import java.util.ArrayList;

public class CommentAdapter extends BaseAdapter  {
    public ArrayList<StringTriple> comments = new ArrayList<>();
    private Context context;
    private LayoutInflater inflater;

    private static class CommentViewHolder {
        public TextView nameView;
        public TextView messageView;
    }

    public CommentAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * notifyDataSetChanged makes attached lists redraw; the new item appears last.
     */
    public void addComment(StringTriple triple) {
        comments.add(triple);
        this.notifyDataSetChanged();
    }

    public void clearComments() {
        comments.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public Object getItem(int pos) {
        return comments.get(pos);
    }

    /**
     * The id is simply the position, so ids shift when comments are cleared and re-added.
     */
    @Override
    public long getItemId(int pos) {
        return pos;
    }

    /**
     * A recycled convertView is expected to carry the holder tag set when it was inflated. The row
     * shows the triple's first string as the name and its third as the message.
     */
    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        CommentViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.fblive_comment_row, parent, false);
            holder = new CommentViewHolder();
            holder.nameView = convertView.findViewById(R.id.fblive_comment_row_name_tv);
            holder.messageView = convertView.findViewById(R.id.fblive_comment_row_msg_tv);
            convertView.setTag(holder);
        } else {
            holder = (CommentViewHolder) convertView.getTag();
        }
        StringTriple triple = comments.get(pos);
        holder.nameView.setText(triple.first);
        holder.messageView.setText(triple.third);

        return convertView;
    }
}
