/*
 * Sends file-position changes from the main activity's edit fragment to the server as
 * program-file-position messages through WSClient, logging each change, ignoring the result and
 * showing an error on the main screen. aty.mKommanderEditFragment must already be set when this
 * is constructed.
 */
package com.jalrotro.kommander.activity;

import com.jalrotro.kommander.http.WSClient;
import com.jalrotro.kommander.model.KommanderMsg;
import com.jalrotro.kommander.utils.TLog;

public class KommanderEditHelper {

    private MainActivity aty;

    public KommanderEditHelper(MainActivity activity) {
        this.aty = activity;

        aty.mKommanderEditFragment.setOnPositionChangedListener(f -> {
            TLog.e("onChange", f.getPosition());
            WSClient.send(KommanderMsg.programFilePosition(f.getId(), f.getPosition()), Object.class)
                    .subscribe(o -> {
                    }, aty::setError);

        });
    }
}
