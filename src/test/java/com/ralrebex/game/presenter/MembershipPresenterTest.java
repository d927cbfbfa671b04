/*
 * Checks that MembershipPresenter treats an empty product list as a failure. A reflective proxy
 * stands in for the view and records the name of each method called on it. An anonymous
 * MembershipModel replies at once with the parsed JSON. The test then compares the recorded calls
 * with the expected sequence.
 */
package com.ralrebex.game.presenter;

import com.google.gson.Gson;
import com.ralrebex.game.callback.IMembershipView;
import com.ralrebex.game.model.MembershipModel;
import com.ralrebex.game.network.NetworkListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MembershipPresenterTest {

    /** member/items answering {"code":0,"list":[]}: the page is told of a failure, never handed an empty list. */
    @Test
    public void anEmptyProductListIsAFailure() {
        List<String> calls = new ArrayList<>();
        IMembershipView view = (IMembershipView) Proxy.newProxyInstance(IMembershipView.class.getClassLoader(),
                new Class<?>[]{IMembershipView.class}, (proxy, method, args) -> {
                    // getContext answers with the Robolectric application and is not recorded, so
                    // calls holds only the other view methods, in call order.
                    if (method.getName().equals("getContext")) {
                        return RuntimeEnvironment.getApplication();
                    }
                    calls.add(method.getName());
                    // Boolean methods answer false, so isDestroyed reports a live view; every
                    // other method gets null.
                    return method.getReturnType() == boolean.class ? false : null;
                });
        MembershipPresenter presenter = new MembershipPresenter(view);
        // The model is swapped in after construction and answers synchronously inside getProducts,
        // so the assertion can run at once without waiting.
        presenter.mModel = new MembershipModel() {
            @Override
            public void getProducts(HashMap<String, String> params, NetworkListener<ProductData> listener) {
                listener.onSuccess(new Gson().fromJson("{\"code\":0,\"list\":[]}", ProductData.class));
            }
        };
        presenter.getProducts();
        // Any extra view call, such as a success callback, or any other order would change this
        // string and fail the test.
        assertEquals("[isDestroyed, onGetProductsFail]", calls.toString());
    }
}
