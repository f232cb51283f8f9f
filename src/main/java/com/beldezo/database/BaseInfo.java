package com.beldezo.database;

/**
 * Base parent class for all database model classes.
 */

public class BaseInfo
{
}
