/* Stand-in for the SDK's native crash-dump library (libdumpcrash.so), which is not available: empty. */
