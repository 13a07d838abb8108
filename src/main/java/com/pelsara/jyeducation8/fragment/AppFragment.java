/*
 * Shows the market apps of one category in a four-column grid. onCreateView sets up the list and
 * asks an AppiconPresenter to fetch the category named by the "type" argument. The presenter is
 * given this fragment as its view and delivers the result through showAppicons, which turns it
 * into the list's adapter.
 */
package com.pelsara.jyeducation8.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelsara.jyeducation8.R;
import com.pelsara.jyeducation8.adapter.MyGridLayoutManager;
import com.pelsara.jyeducation8.adapter.RecyclerViewAdapter;
import com.pelsara.jyeducation8.bean.Appicon;
import com.pelsara.jyeducation8.presenter.AppiconPresenter;
import com.pelsara.jyeducation8.view.IAppiconView;

import java.util.List;

/**
 * The apps of the category given as the "type" argument, in a grid.
 */
public class AppFragment extends Fragment implements IAppiconView {
    private static final int COLUMNS = 4;
    private RecyclerView mRecyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_app, container, false);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new MyGridLayoutManager(getActivity(), COLUMNS));
        // Throws NullPointerException when the fragment has no arguments; a missing "type" key
        // reads as 0.
        new AppiconPresenter(this).fetchMarket(getArguments().getInt("type"));
        return view;
    }

    @Override
    public void showAppicons(List<Appicon> appicons) {
        // The result can arrive after the fragment has left its activity, and in that case nothing
        // is shown.
        if (getActivity() != null) {
            mRecyclerView.setAdapter(new RecyclerViewAdapter(getActivity(), appicons));
        }
    }
}
