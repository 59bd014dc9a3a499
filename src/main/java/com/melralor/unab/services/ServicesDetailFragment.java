/*
 * Shows one services-list item that the list passes in its arguments. onCreate names the screen
 * from "DETAIL_NAME" before the base class's onCreate runs. onCreateView reads the ServicesVO
 * under "item", announces its title for accessibility, clears the action-bar subtitle and fills
 * the four text views.
 */
package com.melralor.unab.services;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.melralor.unab.R;
import com.melralor.unab.app.FragmentMelralor;
import com.melralor.unab.services.model.ServicesVO;

/**
 * One item of a services list, passed under "item"; "DETAIL_NAME" names the screen for analytics.
 */
public class ServicesDetailFragment extends FragmentMelralor {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The arguments must be set before this runs; ServicesListFragment always sets them with
        // both keys.
        screenName = getArguments().getString("DETAIL_NAME");
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.services_detail_view_normal_p_style1, container, false);
        view.setBackgroundColor(getResources().getColor(R.color.white));

        // The caller must put a ServicesVO under "item"; ServicesListFragment takes it from the
        // tapped row.
        ServicesVO item = (ServicesVO) getArguments().getSerializable("item");
        // The item's title, not a fixed resource, names the screen for accessibility.
        accessibilityFragmentNameScreen((AppCompatActivity) getActivity(), item.getTitle());
        ((AppCompatActivity) getActivity()).getSupportActionBar().setSubtitle(null);

        ((TextView) view.findViewById(R.id.services_detail_title_text_view)).setText(item.getTitle());
        ((TextView) view.findViewById(R.id.services_detail_date_text_view)).setText(item.getDate());
        ((TextView) view.findViewById(R.id.services_detail_place_text_view)).setText(item.getPlace());
        ((TextView) view.findViewById(R.id.services_detail_description_text_view)).setText(item.getDescription());
        return view;
    }
}
