package com.alnetra.visionplus;

public abstract class WaypointEventAdapter implements r0.c_2, u0.c_2.c_3, x0.a_2 {
}
