/*
 * Feeds a ListView with three kinds of row. setData copies an Area's cities, sorts them by letter
 * and records where each letter starts, shifted past the two fixed rows. updateLocateState stores
 * the state and city name shown in row 0, and getLetterPosition turns an index label into a list
 * position. Every tap goes to the one OnCityClickListener, which is called without a null check
 * and so must be set before rows can be tapped.
 */
package com.example.orangebird.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.orangebird.R;
import com.example.orangebird.constant.LocateState;
import com.example.orangebird.model.Area;
import com.example.orangebird.model.AreaItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * City picker list: row 0 is the located city, row 1 the hot cities, then every city sorted by
 * its letter, with a letter header on the first city of each letter.
 */
public class CityListAdapter extends BaseAdapter {

    /**
     * These view types equal the first positions: position 0 is TYPE_LOCATE and position 1 is
     * TYPE_HOT, which lets getItemViewType return the position itself when it is below 2.
     */
    private static final int TYPE_LOCATE = 0;
    private static final int TYPE_HOT = 1;
    private static final int TYPE_CITY = 2;
    private static final int HOT_COLUMNS = 3;
    private LayoutInflater inflater;
    /**
     * The sorted copy of the area's cities; city index i is shown at list position i + 2.
     */
    private List<AreaItem> cities = new ArrayList<>();
    private List<AreaItem> hots = new ArrayList<>();
    /**
     * Letter -> list position of its first city.
     */
    private Map<String, Integer> letterIndexes = new HashMap<>();
    /**
     * Row 0 shows the locating text until updateLocateState changes this value.
     */
    private int locateState = LocateState.LOCATING;
    /**
     * Stays empty until a located city arrives; an empty name counts as not located even when the
     * state is SUCCESS.
     */
    private String locatedName = "";
    private OnCityClickListener onCityClickListener;

    public CityListAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * hots is kept as given, but cities is copied before sorting, so the Area's own list keeps its
     * order.
     */
    public void setData(Area area) {
        hots = area.getHots();
        cities = new ArrayList<>(area.getList());
        // Stable sort, so cities of one letter keep the server's order.
        Collections.sort(cities, (a, b) -> a.getLetter().compareTo(b.getLetter()));
        letterIndexes.clear();
        // Only the first index of each letter is stored. For example, cities sorted as A, A, B
        // give A -> 2 and B -> 4, because rows 0 and 1 come before them.
        for (int i = 0; i < cities.size(); i++) {
            if (!letterIndexes.containsKey(cities.get(i).getLetter())) {
                letterIndexes.put(cities.get(i).getLetter(), i + 2);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * "定位" -> 0, "热门" -> 1, a letter -> its first city, -1 when no city has it.
     */
    public int getLetterPosition(String letter) {
        if ("定位".equals(letter)) {
            return 0;
        }
        if ("热门".equals(letter)) {
            return 1;
        }
        Integer position = letterIndexes.get(letter);
        return position == null ? -1 : position;
    }

    public void updateLocateState(int state, AreaItem city) {
        locateState = state;
        // A null city leaves the previous name in place; the row shows that name only while the
        // state is SUCCESS.
        if (city != null) {
            locatedName = city.getName();
        }
        notifyDataSetChanged();
    }

    public void setOnCityClickListener(OnCityClickListener listener) {
        this.onCityClickListener = listener;
    }

    @Override
    public int getViewTypeCount() {
        // Three kinds of row (locate, hot and city), so the ListView reuses a row only for a row
        // of the same kind.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        return position < TYPE_CITY ? position : TYPE_CITY;
    }

    @Override
    public int getCount() {
        // Two fixed rows plus one per city, so the count is 2 before setData is called.
        return cities.size() + 2;
    }

    @Override
    public Object getItem(int position) {
        return position < 2 ? null : cities.get(position - 2);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        switch (getItemViewType(position)) {
            case TYPE_LOCATE:
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.item_city_locate, parent, false);
                }
                TextView tvLocated = convertView.findViewById(R.id.tv_located_city);
                // A fix without a district (no position) counts as failed.
                boolean located = locateState == LocateState.SUCCESS && !locatedName.isEmpty();
                if (located) {
                    tvLocated.setText(locatedName);
                } else {
                    tvLocated.setText(locateState == LocateState.LOCATING ? "定位中..." : "定位失败");
                }
                // located is captured when the row is bound, so a tap acts on what the row shows;
                // the next redraw rebinds the row and replaces this listener.
                tvLocated.setOnClickListener(v -> {
                    if (!located) {
                        onCityClickListener.onLocateClick();
                        return;
                    }
                    // Picks the listed district of that name, so its code comes along.
                    for (AreaItem item : cities) {
                        if (locatedName.equals(item.getName())) {
                            onCityClickListener.onCityClick(item);
                            return;
                        }
                    }
                });
                return convertView;
            case TYPE_HOT:
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.item_city_hot, parent, false);
                }
                LinearLayout llHot = convertView.findViewById(R.id.ll_hot);
                // A reused hot row may still hold cells from an earlier bind, so they are removed
                // before the grid is rebuilt.
                llHot.removeAllViews();
                // Rows of HOT_COLUMNS cells; the last row is padded with empty weight.
                LinearLayout row = null;
                for (int i = 0; i < hots.size(); i++) {
                    // A new row starts every HOT_COLUMNS cells: seven hot cities give rows of 3, 3
                    // and 1.
                    if (i % HOT_COLUMNS == 0) {
                        row = new LinearLayout(parent.getContext());
                        row.setWeightSum(HOT_COLUMNS);
                        llHot.addView(row);
                    }
                    AreaItem hot = hots.get(i);
                    // Inflating against row without attaching gives the cell LinearLayout params
                    // from its layout file; addView below then attaches it.
                    TextView cell = (TextView) inflater.inflate(R.layout.item_city_hot_cell, row, false);
                    cell.setText(hot.getName());
                    // hot is a new variable on each pass of the loop, so each cell reports its own
                    // city.
                    cell.setOnClickListener(v -> onCityClickListener.onCityClick(hot));
                    row.addView(cell);
                }
                return convertView;
            default:
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.item_city, parent, false);
                }
                TextView tvLetter = convertView.findViewById(R.id.tv_city_letter);
                TextView tvName = convertView.findViewById(R.id.tv_city_name);
                AreaItem city = cities.get(position - 2);
                String letter = city.getLetter();
                tvLetter.setText(letter);
                // The letter header shows only on the row stored as the first of its letter. For
                // example, a second A at position 3 hides its header because A maps to 2.
                tvLetter.setVisibility(letterIndexes.get(letter) == position ? View.VISIBLE : View.GONE);
                tvName.setText(city.getName());
                tvName.setOnClickListener(v -> onCityClickListener.onCityClick(city));
                return convertView;
        }
    }

    /**
     * onCityClick receives a located, hot or listed city; onLocateClick is sent when the locate
     * row is tapped while no city is located.
     */
    public interface OnCityClickListener {
        void onCityClick(AreaItem area);

        void onLocateClick();
    }
}
