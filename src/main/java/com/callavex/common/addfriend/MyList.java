/*
 * Holds friends in a list that silently drops nulls and builds filtered copies by name.
 */
package com.callavex.common.addfriend;

import java.util.ArrayList;

class MyList<T extends SnsFriend> extends ArrayList<T> {

    private CharacterParser characterParser = CharacterParser.getInstance();

    @Override
    public boolean add(T object) {
        // A null is refused and reported as false instead of being stored.
        return object != null && super.add(object);
    }


    public MyList<T> filter(String filterKey) {


        MyList<T> myList = new MyList<>();


        String name;

        for (int i = 0, s = this.size(); i < s; i++) {

            name = this.get(i).getName();

            // Keeps a friend whose name contains the key or whose getSelling result starts with
            // it; an empty key keeps everyone.
            if (name.contains(filterKey) || characterParser.getSelling(name).startsWith(filterKey)) {
                myList.add(this.get(i));
            }

        }


        return myList;
    }


}
