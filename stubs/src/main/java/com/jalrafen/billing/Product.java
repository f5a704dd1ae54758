// Stand-in for the maker's billing library: a product of the store, with the members this app calls.
package com.jalrafen.billing;

public class Product {
    private String _name;
    private String _description;
    private String _id;
    private String _receipt;

    public void setName(String name) {
        _name = name;
    }

    public void setDescription(String description) {
        _description = description;
    }

    public void setId(String id) {
        _id = id;
    }

    public void setReceipt(String receipt) {
        _receipt = receipt;
    }

    /**
     * Nothing is bought through this stand-in, so no product is owned.
     */
    public boolean isOwned() {
        return false;
    }
}
