package com.belritra.cctv.OfficersActivities;

import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import com.belritra.cctv.Activity.SendComplaintActivity;
import com.belritra.cctv.R;
import com.belritra.cctv.Utility.Const;
import com.belritra.cctv.Utility.Prefrence;
import com.belritra.cctv.Utility.Util;

/**
 * The officer's complaint form: the citizen's form with ManagerOffenceListAdapter, whose last
 * offence ("other") asks for a text kept in Prefrence.setOtherComment; sent by
 * ManagerSendDetailsAsyncTask to Const.CREATE_COMPLAINT_API1 in mode "online".
 */
public class ManagerSendComplaintActivity extends SendComplaintActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the title the citizen's form sets.
        getSupportActionBar().setTitle(R.string.file_complaint);
    }

    @Override
    protected RecyclerView.Adapter createOffenceAdapter() {
        // statusArray holds one checked flag per offence, in list order; the last entry is the
        // "other" offence.
        return new ManagerOffenceListAdapter(this, offenceList, statusArray);
    }

    @Override
    protected void sendComplaint(String offences) {
        // The other-category text goes only with the last offence, the one that asked for it.
        String otherOffence = statusArray[statusArray.length - 1] ? Prefrence.getOtherComment(this) : "";
        // No video and no audio are sent, the local id is empty because nothing is stored
        // beforehand, and the other-category text goes last.
        new ManagerSendDetailsAsyncTask(this, send).execute(Const.CREATE_COMPLAINT_API1, rcNumber.getText().toString().trim(), offences,
                comment.getText().toString().trim(), imagePath, null, null, address, String.valueOf(latitude), String.valueOf(longitude),
                Util.getDateTime(), "online", "", manualAddress.getText().toString().trim(), otherOffence);
    }
}
