/*
 * Sends one request to the ad server, parses the answer in the background according to the request
 * type, and starts the next requests on the main thread. A register answer sets the client id,
 * then starts the splash task and a banner request if both the server and the app allow them. A
 * splash answer fills the splash lists and may show a middle splash that was waiting. A banner
 * answer goes to ad.parseBanner. A failed send returns "", and a failed click report is saved on
 * the device.
 */
package com.prirovio.cache;

import android.os.AsyncTask;

import com.prirovio.Banner.ad;
import com.prirovio.b.parser.RegistrationParser;
import com.prirovio.b.parser.SplashParser;
import com.prirovio.config.AdConstants;
import com.prirovio.config.AppConfig;
import com.prirovio.splash.SplashTask;
import com.prirovio.util.AesCipher;
import com.prirovio.util.AppUtils;
import com.prirovio.util.OfflineStore;

import org.json.JSONArray;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Sends one request to the ad server (a POST of the fields to the address of its type) and hands the answer on.
 */
public class AsyncRequestTask extends AsyncTask<Object, Void, String> {
    private static final int TIMEOUT = 15000;
    private final String type;
    private final ArrayList<String> fields;
    private final boolean encrypted;
    private final boolean click;

    /**
     * @param encrypted the fields carry device facts and go encrypted
     * @param click     the request reports a click, which is counted on the device when it can't be sent
     */
    public AsyncRequestTask(String type, ArrayList<String> fields, boolean encrypted, boolean click) {
        this.type = type;
        this.fields = fields;
        this.encrypted = encrypted;
        this.click = click;
    }

    @Override
    protected String doInBackground(Object... params) {
        // send() returns "" on any failure, and the parsers receive that same "".
        String answer = send();
        if (type.equals("register")) {
            String id = RegistrationParser.parse(answer);
            // An empty id means registration failed, so the previous client id is kept.
            if (!id.equals("")) {
                AppConfig.clientId = id;
            }
        } else if (type.equals("splash_request")) {
            SplashParser.parseSplashes(answer);
            // Set even when the answer was empty, marking that a splash request has finished.
            AppConfig.splashReceived = true;
        } else if (type.equals("banner_request")) {
            ad.parseBanner(answer);
        }
        return answer;
    }

    @Override
    protected void onPostExecute(String answer) {
        if (type.equals("register")) {
            // A splash code above 0 means the server allows splashes; the default of 0 means none.
            if (AppConfig.splashCode > 0 && (AppConfig.endSplashEnabled || AppConfig.middleSplashEnabled)) {
                SplashTask.getInstance().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            if (AppConfig.bannerEnabled && AppConfig.bannerActive) {
                new AsyncRequestTask("banner_request", DeviceRegistrar.deviceFields("bnr3"), true, false)
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } else if (type.equals("splash_request") && AppConfig.middleSplashPending) {
            // A middle splash that was requested before the list arrived is shown now.
            SplashTask.startMiddleSplash();
        }
    }

    private String send() {
        AppConfig.requestCount++;
        try {
            // Exchange reports are a plain request to the address in the first field, with no
            // body.
            boolean exchange = type.equals("Click_View_Exchange_Report");
            // Other types post to the server address with the type appended, for example the
            // server address followed by "register".
            String address = exchange ? fields.get(0) : AppUtils.getStringResource(AdConstants.serverAddressRes) + type;
            HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            if (!exchange) {
                // The fields are sent as a JSON array of strings, in list order.
                String body = new JSONArray(fields).toString();
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "text/plain; charset=UTF-8");
                if (encrypted) {
                    body = AesCipher.encrypt(body);
                    connection.setRequestProperty("X-Encrypted", "1");
                }
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            try {
                // Any status other than 200 ends up on the same path as an exception and returns
                // "".
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    return AppUtils.readAll(connection.getInputStream());
                }
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            AppUtils.logError(type + " not sent", e);
        }
        // A click report needs at least four fields; the third and fourth are saved so the click
        // can be sent later.
        if (click) {
            new OfflineStore().saveClick(fields.get(2), fields.get(3));
        }
        return "";
    }
}
