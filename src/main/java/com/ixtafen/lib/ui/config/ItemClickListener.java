/*
 * Generic callback that receives the clicked item itself rather than its position.
 */
package com.ixtafen.lib.ui.config;

interface ItemClickListener<Info> {
    void onItemClick(Info item);
}
