<?xml version='1.0' encoding='UTF-8' ?>
<helpset version="2.0">
  <title>Help</title>
  <maps>
    <mapref location="jhelpset/map.jhm"/>
  </maps>
  <view>
    <name>TOC</name>
    <label>Contents</label>
    <type>javax.help.TOCView</type>
    <data>jhelpset/toc.xml</data>
  </view>
</helpset>
