package com.dalnolor.zentaza.reporting;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.dalnolor.dnsblockvpn.vpn.DnsVpnService;
import com.dalnolor.zentaza.Utility;

import org.json.JSONObject;

import vpn.engine.DnsFilterEngine;

/**
 * Once a day (torvilor.DnsStatsScheduler), reports the DNS filter's state to the reporting API:
 * whether the filtering VPN is active and how many block rules it holds. The filter keeps no
 * per-query counts, so these are the figures there are.
 */
public class DnsStatsReportingWorker extends Worker {

    private static final String THIS_FILE = "DnsStatsReportingWorker";

    public DnsStatsReportingWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        try {
            JSONObject stats = new JSONObject()
                    .put("filtering", DnsVpnService.Companion.isActive())
                    .put("rules", DnsFilterEngine.ruleSet().size());
            return AppLaunchesReportingWorker.send(getApplicationContext(), "addDnsStats", stats)
                    ? Result.success() : Result.retry();
        } catch (Exception e) {
            Utility.logError("doWork", THIS_FILE, e);
            return Result.retry();
        }
    }
}
