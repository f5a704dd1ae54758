// Stand-in for the app store's billing service: it sells nothing, so every product it gives is unpaid.
package com.jalrafen.audiobible.data.billing;

import com.jalrafen.audiobible.manager.IManager;
import com.jalrafen.audiobible.manager.Managers;
import com.jalrafen.billing.Product;

public class BillingManager implements IManager {

    public static BillingManager manager() {
        return Managers.get(BillingManager.class);
    }

    /**
     * The product whose purchase grants the licence, not owned.
     */
    public Product getAuthorizingProduct(String licenseId) {
        Product product = new Product();
        product.setId(licenseId);
        return product;
    }
}
