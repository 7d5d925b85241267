package com.rentezo.activities;

/**
 * The starting activity that lets the user pick the image source
 */
public class HomeActivity extends MainActivity
{}
