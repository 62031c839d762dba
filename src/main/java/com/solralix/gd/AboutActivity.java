package com.solralix.gd;

/** The about page (app name and version, contacts, QR code; extra "isMain"), which TwoDimensionCodeActivity shows. */
public class AboutActivity extends TwoDimensionCodeActivity {
}
