<?xml version="1.0" encoding="UTF-8"?>
<!DOCTYPE helpset PUBLIC "-//Sun Microsystems Inc.//DTD JavaHelp HelpSet Version 2.0//EN" "http://java.sun.com/products/javahelp/helpset_2_0.dtd">
<helpset version="2.0">
  <title>Commons Help</title>
  <maps>
    <homeID>intro</homeID>
    <mapref location="map.jhm"/>
  </maps>
  <view>
    <name>TOC</name>
    <label>Contents</label>
    <type>javax.help.TOCView</type>
    <data>toc.xml</data>
  </view>
  <presentation default="true">
    <name>main window</name>
    <size width="760" height="520"/>
    <location x="120" y="80"/>
    <title>Commons Help</title>
    <toolbar>
      <helpaction image="backIcon">javax.help.BackAction</helpaction>
      <helpaction image="forwardIcon">javax.help.ForwardAction</helpaction>
      <helpaction image="homeIcon">javax.help.HomeAction</helpaction>
      <helpaction image="reloadIcon">javax.help.ReloadAction</helpaction>
      <helpaction image="printIcon">javax.help.PrintAction</helpaction>
      <helpaction image="printSetupIcon">javax.help.PrintSetupAction</helpaction>
    </toolbar>
  </presentation>
</helpset>
