package com.belmeRa.qrcodescanner.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.belmeRa.qrcodescanner.R;

/**
 * The dashboard's options: scan a QR code, type a code, or register a visitor. Each one opens
 * its screen and finishes the dashboard, which that screen's back starts again.
 */
public class OptionFragment extends Fragment {
    LinearLayout lay_QrScan, lay_customScan, lay_visitorEntry;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_option, container, false);
        lay_QrScan = view.findViewById(R.id.lay_QrScan);
        lay_customScan = view.findViewById(R.id.lay_customScan);
        lay_visitorEntry = view.findViewById(R.id.lay_visitorEntry);
        open(lay_QrScan, QrCodeScannerActivity.class);
        open(lay_customScan, CustomScannCode.class);
        open(lay_visitorEntry, EnquiryActivity.class);
        return view;
    }

    private void open(View option, final Class<?> screen) {
        option.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), screen));
                getActivity().finish();
            }
        });
    }
}
