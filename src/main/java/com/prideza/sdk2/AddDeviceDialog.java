/*
 * Collects a printer's IP address and port in a dialog whose fields are prefilled from the
 * constructor arguments. The constructor inflates the layout and wires the OK button to onClick,
 * which validates both fields. On bad input it shows a toast for the first invalid field and
 * leaves the dialog open. On good input it hands the address to the listener set through
 * setListener and closes the dialog.
 */
package com.prideza.sdk2;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.util.regex.Pattern;

public class AddDeviceDialog extends AlertDialog implements View.OnClickListener {

    public EditText ipEdit;
    public EditText portEdit;
    public OnAddDeviceListener listener;

    @Override
    public void onClick(View v) {
        String ip = ipEdit.getText().toString().trim();

        // If the port field is empty or not an integer, parseInt throws and the port stays 9100,
        // so an empty field is accepted as 9100.
        int port = 9100; // 默认端口
        // get a number
        try {
            port = Integer.parseInt(portEdit.getText().toString().trim());
        } catch (Exception ignore) {
        }

        boolean inputIpRight = false;
        boolean inputPortRight = false;
        //check if the ip is right.
        if (ip.length() > 0) {
            String regex = "((2[0-4]\\d|25[0-5]|[01]?\\d\\d?)\\.){3}(2[0-4]\\d|25[0-5]|[01]?\\d\\d?)";
            inputIpRight = Pattern.matches(regex, ip);
        }

        //check if the port is right.
        if (port > 0 && port < 65536) {//输入的必须大于0而且小于65536才算对
            inputPortRight = true;
        }

        // The IP is checked first, so when both fields are bad only the IP toast appears.
        if (!inputIpRight) {
            Toast.makeText(getContext(), R.string.prompt_invalid_ip, Toast.LENGTH_SHORT).show();
        } else if (!inputPortRight) {
            // The message gets the allowed range, 1 and 65535, as its two format arguments.
            String content = String.format(getContext().getString(R.string.prompt_invalid_ip_port), "1", "65535");
            Toast.makeText(getContext(), content, Toast.LENGTH_SHORT).show();
        } else {
            if (listener != null) {
                listener.onAddDevice(ip, port);
            }
            // The dialog closes only on valid input, and it still closes when no listener was set.
            dismiss();
        }
    }

    public interface OnAddDeviceListener {
        void onAddDevice(String ip, int port);
    }

    public AddDeviceDialog setListener(OnAddDeviceListener listener) {
        this.listener = listener;
        return this;
    }

    public AddDeviceDialog(Context context, String originalIp, int originalPort) {
        super(context);

        View contentView = LayoutInflater.from(context).inflate(R.layout.psdk_dialog_add_device, null, false);
        ipEdit = (EditText) contentView.findViewById(R.id.et_ip);
        portEdit = (EditText) contentView.findViewById(R.id.et_port);
        ipEdit.setText(originalIp);
        portEdit.setText(String.valueOf(originalPort));
        contentView.findViewById(R.id.btn_ok).setOnClickListener(this);
        setView(contentView);
    }
}
