/*
 * Declares ApmRepository as a class with no fields or methods.
 */
package com.instabug.apm.state;

public class ApmRepository {
}
