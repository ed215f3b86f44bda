package net.elvalia.stickerkeyboardlib;

/**
 * The sticker keyboard library's binding mapper: like its data library's, it binds no layouts, and brings in
 * the base adapters module.
 */
public class DataBinderMapperImpl extends com.elvalia.stickerlibdata.DataBinderMapperImpl {
}
