package com.solralix.gd.entity;

/** The board's fans holder; NaviActivity declares a field of it and reads nothing from it. */
public class Fans {
}
