/*
 * Lists the in-progress entries kept in the local database, read with getDataList(0), or shows a
 * warning when there are none. The list is read once in onActivityCreated and again in every
 * onResume. Each read replaces the static mProgressList and, when it is non-empty, the static
 * adapter, so code reaching them through the class sees the latest read.
 */
package com.belritra.cctv.Fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belritra.cctv.Adapter.InProgressAdapter;
import com.belritra.cctv.Database.Database;
import com.belritra.cctv.R;

import java.util.ArrayList;
import java.util.HashMap;

public class InProgressFragment extends Fragment {

    private String TAG = "InProgressFragment";
    private RecyclerView recyclerView;
    Database database;
    ImageView warningLogo;
    TextView warningText;
    /**
     * Static, so it is shared by every instance.
     */
    public static InProgressAdapter adapter;

    /**
     * Static, like the adapter, so it is replaced wholesale on each read rather than filled in
     * place.
     */
    public static ArrayList<HashMap<String, String>> mProgressList = new ArrayList<>();
    String val="InProgress";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
       return inflater.inflate(R.layout.fragment_inprogress,container,false);

    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        database= new Database(getActivity());
        // These ids are resolved in the activity's hierarchy, so they must differ from the ids
        // another fragment in the same activity uses.
        this.recyclerView= getActivity().findViewById(R.id.recycler_view);
        this.warningLogo= getActivity().findViewById(R.id.warning_logo);
        this.warningText=  getActivity().findViewById(R.id.warning_text);

        mProgressList = database.getDataList(0);
        Log.e(TAG, "onActivityCreated: progress List size: " + mProgressList.size());
        setRecyclerAdapter(mProgressList);


    }

    @Override
    public void onResume() {
        super.onResume();
        if (database != null) {
            // Reloads from the database each time the fragment resumes, so rows changed elsewhere
            // show up, also when the list was empty at first.
            mProgressList = database.getDataList(0);
            setRecyclerAdapter(mProgressList);
        }
    }

    /**
     * The parameter shadows the static field. A null or empty list hides the list and shows the
     * warning, and any other list gets a freshly built adapter in place of the old one.
     */
    public void setRecyclerAdapter(ArrayList<HashMap<String, String>> mProgressList) {
        if (mProgressList != null && mProgressList.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            warningLogo.setVisibility(View.GONE);
            warningText.setVisibility(View.GONE);
            // A new layout manager and animator are set on every non-empty refresh, together with
            // the new adapter.
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            adapter = new InProgressAdapter(getActivity(), mProgressList);
            recyclerView.setAdapter(adapter);

            recyclerView.invalidate();
        } else {
            recyclerView.setVisibility(View.GONE);
            warningLogo.setVisibility(View.VISIBLE);
            warningText.setVisibility(View.VISIBLE);
        }

    }


}
