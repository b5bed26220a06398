/*
 * Registers the statistics singleton with the component router when the component is created, and
 * removes it on destroy. Both steps use the interface's simple name as the key.
 */
package com.dalmero.game.statistics;

import com.dalmero.comment.component.ComponentRouter;
import com.dalmero.comment.component.IComponentLifeCycle;
import com.dalmero.game.componentservice.statistics.IStatisticsService;

public class ComponentLifeCycleImpl implements IComponentLifeCycle {

    @Override
    public void onCreated() {
        // Any lookup must use the same simple-name key, or it will not find this service.
        ComponentRouter.getInstance().addService(IStatisticsService.class.getSimpleName(), StatisticsServiceImpl.getInstance());
    }

    @Override
    public void onDestroy() {
        ComponentRouter.getInstance().removeService(IStatisticsService.class.getSimpleName());
    }
}
