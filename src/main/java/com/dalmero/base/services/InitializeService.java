package com.dalmero.base.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.dalmero.comment.GameConfig;
import com.dalmero.comment.component.ComponentRouter;
import com.dalmero.game.basic.utils.LogUtil;
import com.dalmero.game.componentservice.statistics.IStatisticsService;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class InitializeService extends IntentService {
    private static final String ACTION_INIT_WHEN_APP_CREATE = "com.dalmero.game.service.action.INIT";

    public InitializeService() {
        super("InitializeService");
    }

    /**
     * Starts this service to perform action Init. If
     * the service is already performing a task this action will be queued.
     *
     * @see IntentService
     */
    public static void startActionInit(Context context) {
        Intent intent = new Intent(context, InitializeService.class);
        intent.setAction(ACTION_INIT_WHEN_APP_CREATE);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService can hand over a null intent, and any action other than the init action is
        // ignored without a log.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_INIT_WHEN_APP_CREATE.equals(action)) {
                handleActionInit();
            }
        }
    }

    /**
     * Handle action Init in the provided background thread.
     */
    private void handleActionInit() {
        // This runs on the IntentService worker thread, so init may block without stalling the
        // main thread.
        LogUtil.d("InitializeService handleActionInit begin " + System.currentTimeMillis());

        String channelName = GameConfig.getChannelName(getApplicationContext());

        IStatisticsService statisticsService = getStatisticsService();
        // If no statistics component is registered, init is skipped; the lookup has already logged
        // the error.
        if (statisticsService != null) {
            statisticsService.init(getApplicationContext(), GameConfig.getAppId(), channelName);
        }

        LogUtil.d("InitializeService handleActionInit end " + System.currentTimeMillis());
    }

    private IStatisticsService getStatisticsService() {
        IStatisticsService service = null;
        // The lookup key is the interface's simple name, so the component must be registered under
        // that same string.
        Object component = ComponentRouter.getInstance().getService(IStatisticsService.class.getSimpleName());
        if (component != null && component instanceof IStatisticsService) {
            service = (IStatisticsService) component;
        } else {
            LogUtil.e("InitializeService getStatisticsService error, not found available IStatisticsService.");
        }
        return service;
    }
}
