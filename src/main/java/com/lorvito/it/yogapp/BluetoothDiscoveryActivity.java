/*
 * Shows the device's bonded Bluetooth devices in a list and returns the chosen one's address to
 * the calling activity. On Android 12 and later, onCreate asks for the Bluetooth connect and scan
 * permissions, and listPairedDevices returns early without the connect permission. That is why
 * listPairedDevices runs both at start and again from the permission callback. The devices list is
 * the ArrayAdapter's backing data, so listPairedDevices rewrites it in place and then notifies the
 * adapter. A tap parses the address back out of the row label and finishes with RESULT_OK.
 */
package com.lorvito.it.yogapp;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class BluetoothDiscoveryActivity extends Activity implements AdapterView.OnItemClickListener{
    private Context mContext = null;
    private ArrayAdapter<String> adapter;
    private ListView lst;
    /**
     * Backing list handed to the ArrayAdapter itself; rows change only by editing this list and
     * then calling notifyDataSetChanged.
     */
    private List<String> devices = new ArrayList<String>();
    /**
     * Request code shared by requestPermissions and onRequestPermissionsResult; results with any
     * other code only reach super.
     */
    private static final int REQUEST_PERMISSION = 200;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth_discovery);

        mContext = this;

        lst = (ListView)findViewById(R.id.lstBluetooth);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, devices);
        lst.setAdapter(adapter);
        lst.setOnItemClickListener(this);

        // Request runtime permissions required for Bluetooth on Android 12+ (API31+)
        requestPermissionsIfNeeded();

        // populate paired devices list (again once the connect permission is granted)
        listPairedDevices();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Refreshes whether or not anything was granted; listPairedDevices re-checks the connect
        // permission itself, so a denial just leaves the list as it was.
        if (requestCode == REQUEST_PERMISSION) listPairedDevices();
    }

    private void requestPermissionsIfNeeded() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            int permConnect = ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT);
            int permScan = ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN);
            List<String> req = new ArrayList<String>();
            if (permConnect == PackageManager.PERMISSION_DENIED) req.add(Manifest.permission.BLUETOOTH_CONNECT);
            if (permScan == PackageManager.PERMISSION_DENIED) req.add(Manifest.permission.BLUETOOTH_SCAN);
            // Only the permissions still denied are requested; when both are already granted no
            // dialog appears and onRequestPermissionsResult is not called, so the list comes only
            // from the call in onCreate.
            if (!req.isEmpty()) ActivityCompat.requestPermissions(this, req.toArray(new String[0]), REQUEST_PERMISSION);
        }
    }

    private void listPairedDevices() {
        // Android 12+ refuses the bonded devices without the connect permission
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                && ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) return;
        BluetoothAdapter adapterBt = BluetoothAdapter.getDefaultAdapter();
        // With no Bluetooth hardware the list is left unchanged.
        if (adapterBt == null) return;
        Set<BluetoothDevice> paired = adapterBt.getBondedDevices();
        // Cleared before refilling so the second call, after a permission grant, does not
        // duplicate rows.
        devices.clear();
        if (paired != null) {
            for (BluetoothDevice d : paired) {
                // The label joins name and address and ends with a closing parenthesis;
                // onItemClick recovers the address by searching this exact form, so the two must
                // change together. A null name becomes the text null through string concatenation.
                String item = d.getName() + "" + d.getAddress() + ")";
                devices.add(item);
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String item = devices.get(position);
        int start = item.indexOf("");
        int end = item.indexOf(")", start);
        String mac = "";
        // The address is cut from four characters past the found marker up to the next closing
        // parenthesis; when either search fails, mac keeps its initial value.
        if (start >= 0 && end > start) mac = item.substring(start + 4, end);
        Intent intent = new Intent();
        // The caller reads the address under the title_target string key; the result is sent with
        // RESULT_OK even when no address was parsed.
        intent.putExtra(getString(R.string.title_target), "" + mac);
        setResult(RESULT_OK, intent);
        finish();
    }

}
