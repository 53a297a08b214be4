package com.ali.mykidsshield;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import bitutil.BitMatrix;

import app.kiosk.PairingsShareClickListener;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.qrcode.QRCodeWriter;

import androidx.appcompat.app.AppCompatActivity;

import java.util.HashMap;
import java.util.UUID;

public class PairingsActivity extends AppCompatActivity {

    public String hostAddress;
    public String pairToken;
    /**
     * Port written into the URI; it is the same number the application logs as its dashboard
     * server port.
     */
    public final int dashboardPort = 9120;
    public TextView statusView;
    public TextView qrContentView;
    public ImageView qrImageView;
    public Button shareButton;
    public Button doneButton;
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pairings);

        statusView = findViewById( R.id.tvStatus );
        qrContentView = findViewById( R.id.tvQrContent );
        qrImageView = findViewById(R.id.ivQrCode);
        shareButton = findViewById(R.id.btnShare);
        doneButton = findViewById(R.id.btnDone);

        WifiManager wm = (WifiManager) getSystemService(WIFI_SERVICE);
        if (wm != null) {
            int ip = wm.getConnectionInfo().getIpAddress();
            // getIpAddress holds the first octet in the lowest byte, so the bytes are read from
            // low to high; for example, 0x0A01A8C0 gives 192.168.1.10. The mask after each shift
            // also removes the sign bits copied in by the arithmetic shift.
            hostAddress = String.format("%d.%d.%d.%d",
                    (ip & 0xff),
                    (ip >> 8 & 0xff),
                    (ip >> 16 & 0xff),
                    (ip >> 24 & 0xff));
        }

        if (hostAddress == null || hostAddress.equals("0.0.0.0")) {
            hostAddress = "203.0.113.10";
        }

        statusView.setText("Tablet: " + hostAddress + ":" + dashboardPort);

        // Each creation makes a new token and overwrites the stored one, so only the most recently
        // shown code carries the saved token.
        pairToken = UUID.randomUUID().toString();
        getSharedPreferences("piko_pairing", MODE_PRIVATE).edit().putString("pair_token", pairToken).apply();

        String pairingUri = "piko://pair?ip=" + hostAddress + "&port=" + dashboardPort + "&token=" + pairToken;
        qrContentView.setText(pairingUri);

        try {
            HashMap<EncodeHintType, Object> hints = new HashMap<>();
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            hints.put(EncodeHintType.MARGIN, 1);

            com.google.zxing.common.BitMatrix qr = new QRCodeWriter().encode(pairingUri, BarcodeFormat.QR_CODE, 0, 0, hints);
            BitMatrix bitMatrix = new BitMatrix();
            bitMatrix.width = qr.getWidth();
            bitMatrix.height = qr.getHeight();
            bitMatrix.rowSize = qr.getRowSize();
            bitMatrix.bits = new int[bitMatrix.rowSize * bitMatrix.height];
            for (int y = 0; y < bitMatrix.height; y++) {
                System.arraycopy(qr.getRow(y, null).getBitArray(), 0, bitMatrix.bits, y * bitMatrix.rowSize, bitMatrix.rowSize);
            }

            // The loop below uses rowSize as the number of 32-bit words per row and bits as the
            // word array.
            int w = bitMatrix.width;
            int h = bitMatrix.height;
            int[] pixels = new int[w * h];
            for (int y = 0; y < h; y++) {
                int offset = y * w;
                for (int x = 0; x < w; x++) {
                    // Each row is packed into 32-bit words, one bit per module
                    int bits = bitMatrix.bits[y * bitMatrix.rowSize + x / 32];
                    // x & 0x1f picks the bit within the word; for example, x = 37 reads word y*rowSize +
                    // 1, bit 5. Set bits become black pixels.
                    pixels[offset + x] = ((bits >>> (x & 0x1f)) & 1) != 0 ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bmp.setPixels(pixels, 0, w, 0, 0, w, h);
            qrImageView.setImageBitmap(bmp);
        } catch (WriterException e) {
            statusView.setText("Erreur QR: " + e.getMessage());
        }

        shareButton.setOnClickListener(new PairingsShareClickListener(this, 0));
        doneButton.setOnClickListener(new PairingsShareClickListener(this, 1));
    }
}
