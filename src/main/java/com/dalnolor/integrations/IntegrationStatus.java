package com.dalnolor.integrations;

/** State that an integration reports through getStatus. */
public enum IntegrationStatus {
    STOPPED,
    RUNNING
}
