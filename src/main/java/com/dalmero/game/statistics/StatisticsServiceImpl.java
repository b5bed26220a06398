/*
 * Acts as the single statistics entry point and fans each call out to the own platform and then
 * the third-party platform, in list order. Every method skips null entries and forwards its
 * arguments unchanged. The exception is init, which checks the context and passes its application
 * context. reportAppCpa goes through at most once per process, because a static flag is only set
 * after a full fan-out. release stops heartbeats and empties the list, which turns every later
 * call into a loop over nothing.
 */
package com.dalmero.game.statistics;

import android.content.Context;

import com.dalmero.game.basic.utils.LogUtil;
import com.dalmero.game.componentservice.statistics.IStatisticsService;
import com.dalmero.game.statistics.platform.own.OwnPlatformStatServiceImpl;
import com.dalmero.game.statistics.platform.thrid.ThirdPartyStatServiceImpl;

import java.util.ArrayList;
import java.util.List;

public class StatisticsServiceImpl implements IStatisticsService {

    /**
     * Fixed at construction. Its order is the order in which every platform receives each call.
     */
    private List<IStatisticsService> mStatServices = new ArrayList<>();
    /**
     * Static, so the once-only CPA rule holds for the process and not just for the instance,
     * although getInstance only ever yields one instance.
     */
    private static boolean isFirstCPA = true;

    /**
     * Private, so the holder below creates the only instance.
     */
    private StatisticsServiceImpl() {
        // 添加所需统计分析渠道,请先实现IStatisticsService接口,重写相关方法
        mStatServices.add(new OwnPlatformStatServiceImpl());
        mStatServices.add(new ThirdPartyStatServiceImpl());
    }

    /**
     * Holder idiom: the JVM creates INSTANCE once, on the first getInstance call, and class
     * initialisation makes that thread-safe.
     */
    private static class StatisticsServiceHolder {
        private static final StatisticsServiceImpl INSTANCE = new StatisticsServiceImpl();
    }

    public static StatisticsServiceImpl getInstance() {
        return StatisticsServiceHolder.INSTANCE;
    }

    /**
     * Stops the platforms first, so no heartbeat outlives them. After this every call is a no-op
     * until the process restarts; there is no way to add platforms back.
     */
    public void release() {
        onGameStop();
        mStatServices.clear();
    }

    @Override
    public void init(Context context, int appId, String channelId) {
        // Throws before any platform is touched, so no platform is left half-initialised by a null
        // context.
        if (context == null) {
            throw new IllegalArgumentException("init context is null.");
        }
        for (IStatisticsService statService : mStatServices) {
            if (statService != null) {
                // Passes the application context so platforms that keep it do not hold an
                // Activity.
                statService.init(context.getApplicationContext(), appId, channelId);
            }
        }
    }

    @Override
    public void onGameStart(String uid) {
        for (IStatisticsService statService : mStatServices) {
            if (statService != null) {
                statService.onGameStart(uid);
            }
        }
    }

    @Override
    public void onGameStop() {
        for (IStatisticsService statService : mStatServices) {
            if (statService != null) {
                statService.onGameStop();
            }
        }
    }

    @Override
    public void reportError(String event, String errorMsg) {
        for (IStatisticsService statService : mStatServices) {
            if (statService != null) {
                statService.reportError(event, errorMsg);
            }
        }
    }

    @Override
    public void reportRegister(String accountId, String accountName, int accountTypeId) {
        for (IStatisticsService statService : mStatServices) {
            if (statService != null) {
                statService.reportRegister(accountId, accountName, accountTypeId);
            }
        }
    }

    @Override
    public void reportAppCpa(String routerParams) {
        // Repeat calls are logged and dropped. For example, a second router entry in the same
        // process sends nothing.
        if (!isFirstCPA) {
            LogUtil.d("重复触发CPA统计, 忽略该行为");
            return;
        }

        for (IStatisticsService statService : mStatServices) {
            if (statService != null) {
                statService.reportAppCpa(routerParams);
            }
        }
        // The flag is cleared only after the loop. If a platform throws, the flag stays true and a
        // later call retries every platform.
        isFirstCPA = false;
    }

    @Override
    public void reportLogin(String accountId, String accountName, int accountTypeId) {
        for (IStatisticsService statService : mStatServices) {
            if (statService != null) {
                statService.reportLogin(accountId, accountName, accountTypeId);
            }
        }
    }

    @Override
    public void reportLogout(String accountId, String accountName, int accountTypeId) {
        for (IStatisticsService statService : mStatServices) {
            if (statService != null) {
                statService.reportLogout(accountId, accountName, accountTypeId);
            }
        }
    }

    @Override
    public void updateGameUserInfo(String accountId, String trackType, String characterName, String gameServer, String characterLevel) {
        for (IStatisticsService statService : mStatServices) {
            if (statService != null) {
                statService.updateGameUserInfo(accountId, trackType, characterName, gameServer, characterLevel);
            }
        }
    }

    @Override
    public void onChargeRequest(String accountId, String orderId, String itemName, double paymentAmount, int paymentType) {
        for (IStatisticsService statService : mStatServices) {
            if (statService != null) {
                statService.onChargeRequest(accountId, orderId, itemName, paymentAmount, paymentType);
            }
        }
    }

    @Override
    public void onChargeSuccess(String accountId, String orderId, double paymentAmount, double payDiscount, int paymentType) {
        for (IStatisticsService statService : mStatServices) {
            if (statService != null) {
                statService.onChargeSuccess(accountId, orderId, paymentAmount, payDiscount, paymentType);
            }
        }
    }
}
