/*
 * Ties the user component to the ComponentRouter lifecycle. It registers the singleton
 * UserCenterServiceImpl when the component is created and removes it when the component is
 * destroyed.
 */
package com.dalmero.game.user;

import com.dalmero.comment.component.ComponentRouter;
import com.dalmero.comment.component.IComponentLifeCycle;
import com.dalmero.game.componentservice.user.IUserCenterService;

public class ComponentLifeCycleImpl implements IComponentLifeCycle {

    @Override
    public void onCreated() {

        // The key is the interface's simple name, so callers must look the service up under that
        // same string.
        ComponentRouter.getInstance().addService(IUserCenterService.class.getSimpleName(), UserCenterServiceImpl.getInstance());
    }

    @Override
    public void onDestroy() {

        // Removes by the same key used in onCreated; the two keys must stay in step.
        ComponentRouter.getInstance().removeService(IUserCenterService.class.getSimpleName());
    }
}
