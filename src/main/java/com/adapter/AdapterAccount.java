/*
 * Binds each account row from a cursor. The first id in to gets a fixed platform icon as its
 * background, and the second gets the text of the column named by from[1]. The from and to arrays
 * are kept because bindView reads them by position, so callers must pass at least two entries in
 * each.
 */
package com.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.cyrevik.R;

/**
 * 账号选择适配器
 * 
 */
public class AdapterAccount extends SimpleCursorAdapter
{
    /** 成员-from */
    private String[] m_from;
    private int[] m_to;
    private int m_layout;
    private LayoutInflater mInflater;

    public AdapterAccount(Context context, int layout, Cursor c, String[] from,
            int[] to)
    {
        super(context, layout, c, from, to);
        this.m_from = from;
        this.m_layout = layout;
        this.m_to = to;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor)
    {
        LinearLayout layout = null;
        if (view == null)
        {
            layout = (LinearLayout) mInflater.inflate(m_layout, null);
        }
        else
        {
            layout = (LinearLayout) view;
        }

        // to[0] must name an ImageView and to[1] a TextView inside the row layout, or these casts
        // fail.
        ImageView iv = (ImageView) layout.findViewById(m_to[0]);
        TextView tv = (TextView) layout.findViewById(m_to[1]);

        iv.setBackgroundResource(R.drawable.account_platform);
        tv.setText(cursor.getString(cursor.getColumnIndex(m_from[1])));
    }
}
