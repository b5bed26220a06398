/*
 * Component hook that, on creation, registers the PaymentCenterServiceImpl singleton with the
 * global ComponentRouter under IPaymentCenterService's simple class name. On destroy it removes
 * the entry under the same key.
 */
package com.dalmero.payment;

import com.dalmero.comment.component.ComponentRouter;
import com.dalmero.comment.component.IComponentLifeCycle;
import com.dalmero.game.componentservice.payment.IPaymentCenterService;

public class ComponentLifeCycleImpl implements IComponentLifeCycle {

    @Override
    public void onCreated() {
        //向全局组件服务路由添加组件服务接口
        ComponentRouter.getInstance().addService(IPaymentCenterService.class.getSimpleName(), PaymentCenterServiceImpl.getInstance());
    }

    @Override
    public void onDestroy() {
        //移除
        ComponentRouter.getInstance().removeService(IPaymentCenterService.class.getSimpleName());
    }
}
