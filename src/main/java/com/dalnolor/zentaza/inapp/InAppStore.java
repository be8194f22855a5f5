package com.dalnolor.zentaza.inapp;

/** The store the app sells through. Basic: the app's own store (web purchase and licences). */
public interface InAppStore {

    String getMarketName();

    class Basic implements InAppStore {
        @Override
        public String getMarketName() {
            return "basic";
        }
    }

    class Market implements InAppStore {
        private final String marketName;

        public Market(String marketName) {
            this.marketName = marketName;
        }

        @Override
        public String getMarketName() {
            return marketName;
        }
    }
}
