/*
 * Log levels, declared from least to most severe.
 */
package com.syritia.adplayermp.platform

enum class Severity {
    DEBUG, INFO, WARNING, ERROR
}
