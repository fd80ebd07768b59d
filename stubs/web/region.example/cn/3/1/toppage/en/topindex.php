2
http://region.example/cn/3/1/toppage/img/banner1.png|http://shop.example/
http://region.example/cn/3/1/toppage/img/banner2.png|
