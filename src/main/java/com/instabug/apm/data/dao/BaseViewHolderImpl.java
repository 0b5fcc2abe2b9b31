package com.instabug.apm.data.dao;

public class BaseViewHolderImpl implements BaseViewHolder {
}
