/*
 * Holds static state shared across screens, plus a minimal activity that inflates its layout.
 * listeners is the one list of PermissionHelper objects that both this activity and
 * CategoryActivity pass permission results to, so a helper added there hears results from either
 * screen.
 */
package com.dradevik.minebuilderformcpe;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.dradevik.minebuilderformcpe.entities.Minecraft;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity {

    /**
     * Static, so it lives as long as the process. Every helper in it receives each permission
     * result, whatever the request code, and stays until it is removed.
     */
    public static List<PermissionHelper> listeners = new ArrayList<PermissionHelper>();
    public static boolean permissionGranted;
    public static boolean adsEnabled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_);

        Minecraft obj = new Minecraft("The Colosseum", "builder_one", "Arena", "This is an almost life sized replica of the Roman Colosseum but with a few adjustments to suit mine crafts blocky style. \n\nMade By: builder_two and builder_three \n(With a little help from builder_four)", "http://media-host.example/mcpe/mcpebuilder/images/arena/the-colosseum_1.jpg", "http://media-host.example/mcpe/mcpebuilder/images/arena/the-colosseum_1.jpg", "http://media-host.example/mcpe/mcpebuilder/images/arena/the-colosseum_2.jpg", "http://media-host.example/mcpe/mcpebuilder/images/arena/the-colosseum_3.jpg", "http://api-host.example/Test/schematics/plan_7_13.schematic", 15, "false");

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (PermissionHelper pH : listeners)
            pH.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
