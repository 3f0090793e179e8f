package com.cyrotor;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    public static final class permission {
        /**
         * Full permission name string; any check against it must match exactly.
         */
        public static final String MAPS_RECEIVE="com.amanda.activity.permission.MAPS_RECEIVE";
    }
}
