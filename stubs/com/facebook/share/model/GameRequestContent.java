// Stand-in for the Facebook SDK 4.x (com.facebook.share.model.GameRequestContent): plain replacement so the project's code runs; not the real SDK.
package com.facebook.share.model;

/**
 * This stub keeps title, message and filters but offers no getters, unlike the SDK class, which
 * has getTitle, getMessage and getFilters.
 */
public final class GameRequestContent {
    private final String title;
    private final String message;
    private final Filters filters;

    private GameRequestContent(Builder builder) {
        title = builder.title;
        message = builder.message;
        filters = builder.filters;
    }

    public enum Filters {
        APP_USERS,
        APP_NON_USERS
    }

    public static class Builder {
        private String title;
        private String message;
        private Filters filters;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setFilters(Filters filters) {
            this.filters = filters;
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent(this);
        }
    }
}
