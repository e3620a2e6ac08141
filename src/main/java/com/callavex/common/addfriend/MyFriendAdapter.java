/*
 * Feeds a list of SnsFriend items into list rows, reusing FriendItemView instances and deciding
 * for each row whether it starts a new group and so shows a section title. Contact friends are
 * grouped by their sort letters, and other friends by their invite value, each time by comparing
 * with the item just above. getPositionForSection finds the first row whose sort string starts
 * with a given letter, for jumping straight to a section.
 */
package com.callavex.common.addfriend;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public class MyFriendAdapter extends BaseAdapter {

    /**
     * Kept as passed in and read on every call, so rows follow the list's size and order at that
     * moment.
     */
    private final MyList<SnsFriend> mFriends;
    private final Context mContext;


    public MyFriendAdapter(Context context, MyList<SnsFriend> friends) {
        this.mContext = context;
        this.mFriends = friends;
    }

    @Override
    public int getCount() {
        return mFriends.size();
    }

    @Override
    public Object getItem(int position) {
        return mFriends.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is only the row index, so an id names a different friend once the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Only builds a view when there is none to recycle; the cast below assumes every recycled
        // view came from this adapter.
        if (convertView == null) {

            convertView = new FriendItemView(mContext);

        }

        SnsFriend sf = (SnsFriend) getItem(position);


        FriendItemView itemView = (FriendItemView) convertView;
        // Rebinding on each call is needed because a recycled view still holds the previous
        // friend, and for the same reason the title is always set shown or hidden explicitly.
        itemView.init(sf);
        itemView.setListener();
        // The rule used depends only on the current item's type, while the neighbour compared is
        // whatever item comes before it.
        if (sf instanceof ContactFriend) {
            if (needShowTitle(position)) {
                itemView.showTitle();
            } else {
                itemView.hideTitle();
            }
        } else {

            if (needShowTitle2(position)) {

                itemView.showTitle();

            } else {
                itemView.hideTitle();
            }

        }

        return convertView;


    }

    /**
     * Row 0 always gets a title; for example sort letters A, A, B give titles at rows 0 and 2, and
     * a null sort string on the current item throws.
     */
    private boolean needShowTitle(int currentPosition) {

        boolean needShow = true;

        if (currentPosition != 0) {

            SnsFriend currentItem = (SnsFriend) getItem(currentPosition);
            SnsFriend lastItem = (SnsFriend) getItem(currentPosition-1);


            if (currentItem.getSortLetters().equals(lastItem.getSortLetters())) {
                needShow = false;
            }

        }


        return needShow;

    }


    private boolean needShowTitle2(int currentPosition) {

        boolean needShow = true;

        if (currentPosition != 0) {

            SnsFriend currentItem = (SnsFriend) getItem(currentPosition);
            SnsFriend lastItem = (SnsFriend) getItem(currentPosition-1);


            if (currentItem.getInvite() == lastItem.getInvite()) {
                needShow = false;
            }

        }


        return needShow;

    }


    /**
     * 获取首字母相同的第一个数据在列表中的位置
     */
    public int getPositionForSection(int section) {
        // Linear scan returning the first match, so it finds a section's start only when the list
        // is sorted; section is compared as a char code, for example 'B' is 66, an empty sort
        // string throws at charAt(0), and -1 means no match.
        for (int i = 0; i < getCount(); i++) {
            String sortStr = ((SnsFriend) getItem(i)).getSortLetters();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }

        return -1;
    }
}
