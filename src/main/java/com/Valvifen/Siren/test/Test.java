/*
 * Instrumentation test that gets a DAOManager, runs the query for all right categories and logs
 * each right sub-category row. It has no assertions and catches SQLException, so it fails only if
 * another exception escapes.
 */
package com.Valvifen.Siren.test;

import android.app.Application;
import android.test.ApplicationTestCase;
import android.util.Log;

import com.Valvifen.Siren.Models.RightCatSub;
import com.Valvifen.Siren.orm.DAOManager;

import java.sql.SQLException;
import java.util.List;

public class Test extends ApplicationTestCase<Application> {
    public Test() {
        super(Application.class);
    }

    public void testRightCat(){

        DAOManager daoManager = DAOManager.getInstance(getContext());

        try {
            // The result is discarded; the call only checks that the query runs.
            daoManager.queryAllRightCat();

            List<RightCatSub> rightCatSubs = daoManager.queryAllRightCatSub();
            for (int k = 0; k < rightCatSubs.size(); k++) {
                Log.i("tag", "===========rightCats=" + rightCatSubs.get(k).toString());
            }
        }catch (SQLException e){
            e.printStackTrace();
        }
    }
}
