/*
 * Contract for registering a code and for reporting that a purchase started or was cancelled, each
 * answered through an rx Observable; ApiFactory hands out FceApiImpl as the implementation.
 */
package com.torratix.caelite.Api;

import com.torratix.caelite.Api.models.PurchaseInitiatedRequest;
import com.torratix.caelite.Api.models.RegisterCodeRequest;
import com.torratix.caelite.Api.models.RegisterCodeResponse;

import rx.Observable;

public interface IFceApi {

    Observable<RegisterCodeResponse> registerCode(RegisterCodeRequest request);

    Observable<Void> purchase(PurchaseInitiatedRequest request);

    Observable<Void> purchaseCancelled(PurchaseInitiatedRequest request);

}
