package com.dalnolor.zentaza.inapp;

/**
 * One purchase card that CardViewPagerAdapter binds: its title, the prices and charges of each
 * plan (indexed by the selected plan), the texts at the bottom and the drawable ids of its images.
 */
public class CardItem {
    private final String title;
    private final String[] prices;
    private final String[] charges;
    private final String bottomText1;
    private final String bottomText2;
    private final int cakeImage;
    private final int coffeeImage1;
    private final int coffeeImage2;
    private final int coffeeImage3;
    private final int selectedPlan;

    public CardItem(String title, String[] prices, String[] charges, String bottomText1, String bottomText2,
                    int cakeImage, int coffeeImage1, int coffeeImage2, int coffeeImage3, int selectedPlan) {
        this.title = title;
        this.prices = prices;
        this.charges = charges;
        this.bottomText1 = bottomText1;
        this.bottomText2 = bottomText2;
        this.cakeImage = cakeImage;
        this.coffeeImage1 = coffeeImage1;
        this.coffeeImage2 = coffeeImage2;
        this.coffeeImage3 = coffeeImage3;
        this.selectedPlan = selectedPlan;
    }

    public String getTitle() {
        return title;
    }

    public String[] getPrices() {
        return prices;
    }

    public String[] getCharges() {
        return charges;
    }

    public String getBottomText1() {
        return bottomText1;
    }

    public String getBottomText2() {
        return bottomText2;
    }

    public int getCakeImage() {
        return cakeImage;
    }

    public int getCoffeeImage1() {
        return coffeeImage1;
    }

    public int getCoffeeImage2() {
        return coffeeImage2;
    }

    public int getCoffeeImage3() {
        return coffeeImage3;
    }

    public int getSelectedPlan() {
        return selectedPlan;
    }
}
